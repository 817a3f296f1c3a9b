/*
 * Stand-in for AppAuth's token response (AppAuth is not served here).
 */
package net.openid.appauth;

public class TokenResponse {
    public final String accessToken;

    TokenResponse(String accessToken) {
        this.accessToken = accessToken;
    }
}
