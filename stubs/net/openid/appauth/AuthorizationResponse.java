/*
 * Stand-in for AppAuth's authorization response (AppAuth is not served here): the code the
 * redirect brought back, with what its request needs to trade it, carried as an extra of the
 * completion intent.
 */
package net.openid.appauth;

import android.content.Intent;
import android.os.Bundle;

public class AuthorizationResponse {
    static final String EXTRA = "net.openid.appauth.AuthorizationResponse";

    private final Bundle fields;

    private AuthorizationResponse(Bundle fields) {
        this.fields = fields;
    }

    static Bundle toBundle(AuthorizationRequest request, String code) {
        Bundle fields = new Bundle();
        fields.putString("client_id", request.clientId);
        fields.putString("redirect_uri", request.redirectUri.toString());
        fields.putString("code_verifier", request.codeVerifier);
        fields.putString("code", code);
        return fields;
    }

    public static AuthorizationResponse fromIntent(Intent intent) {
        Bundle fields = intent.getBundleExtra(EXTRA);
        return fields != null ? new AuthorizationResponse(fields) : null;
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(fields.getString("client_id"), fields.getString("redirect_uri"),
                fields.getString("code"), fields.getString("code_verifier"));
    }
}
