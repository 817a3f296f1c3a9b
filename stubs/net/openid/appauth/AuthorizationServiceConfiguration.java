/*
 * Stand-in for AppAuth's service configuration (AppAuth is not served here): the sign-in
 * service's authorization page. Its token endpoint is the same stand-in service
 * (AuthorizationService.performTokenRequest).
 */
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    final Uri authorizationEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
    }
}
