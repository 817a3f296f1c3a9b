/*
 * Stand-in for AppAuth's authorization request (AppAuth is not served here). Each request gets a
 * fresh random state and PKCE code verifier; toUri is the authorization page it opens.
 */
package net.openid.appauth;

import android.net.Uri;

/**
 * State and PKCE verifier are drawn fresh for each request and can't be set, unlike AppAuth, whose
 * builder sets them; nor are null or empty arguments refused here, as AppAuth's builder refuses
 * them.
 */
public class AuthorizationRequest {
    final AuthorizationServiceConfiguration configuration;
    final String clientId;
    final String responseType;
    final Uri redirectUri;
    final String scope;
    final String state = AuthorizationService.random();
    final String codeVerifier = AuthorizationService.random();

    private AuthorizationRequest(Builder builder) {
        configuration = builder.configuration;
        clientId = builder.clientId;
        responseType = builder.responseType;
        redirectUri = builder.redirectUri;
        scope = builder.scope;
    }

    Uri toUri() {
        return configuration.authorizationEndpoint.buildUpon()
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state)
                .appendQueryParameter("code_challenge", AuthorizationService.challenge(codeVerifier))
                .appendQueryParameter("code_challenge_method", "S256")
                .build();
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
