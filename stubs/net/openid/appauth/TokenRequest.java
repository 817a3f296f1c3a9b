/*
 * Stand-in for AppAuth's token request (AppAuth is not served here): a code to trade, with the
 * client id, redirect uri and PKCE verifier of its authorization request.
 */
package net.openid.appauth;

public class TokenRequest {
    final String clientId;
    final String redirectUri;
    final String authorizationCode;
    final String codeVerifier;

    TokenRequest(String clientId, String redirectUri, String authorizationCode, String codeVerifier) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
        this.codeVerifier = codeVerifier;
    }
}
