/*
 * Stand-in for AppAuth's authorization service (AppAuth is not served here) and, in approve and
 * performTokenRequest, for the sign-in service it talks to, which is not rebuilt.
 * performAuthorizationRequest opens the service's authorization page in the browser. There the
 * person approves (approve): the browser goes back to the app's redirect uri with a one-time code
 * and the state. performTokenRequest gives an access token for a code that page gave, with the
 * matching PKCE verifier, and refuses any other.
 */
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorizationService {
    /** Requests waiting for the browser's redirect, by state, each with its completion intent. */
    static final Map<String, Pair<AuthorizationRequest, PendingIntent>> pending = new HashMap<>();
    /** The sign-in service's codes not yet traded: client id, redirect uri and PKCE challenge. */
    private static final Map<String, List<String>> codes = new HashMap<>();

    private final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    /** The person's leaving the page without an answer (canceledIntent) is not played here. */
    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent, PendingIntent canceledIntent) {
        pending.put(request.state, Pair.create(request, completedIntent));
        context.startActivity(new Intent(Intent.ACTION_VIEW, request.toUri()));
    }

    public void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        List<String> grant = codes.remove(request.authorizationCode);
        if (grant != null && grant.equals(Arrays.asList(request.clientId, request.redirectUri, challenge(request.codeVerifier)))) {
            callback.onTokenRequestCompleted(new TokenResponse(random()), null);
        } else {
            callback.onTokenRequestCompleted(null, new AuthorizationException("invalid_grant", "code or code verifier not accepted"));
        }
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    /** The sign-in service's authorization page, approved: the uri the browser then goes back to. */
    public static Uri approve(Uri page) {
        String code = random();
        String redirectUri = page.getQueryParameter("redirect_uri");
        codes.put(code, Arrays.asList(page.getQueryParameter("client_id"), redirectUri, page.getQueryParameter("code_challenge")));
        return Uri.parse(redirectUri).buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("state", page.getQueryParameter("state"))
                .build();
    }

    static String random() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return base64(bytes);
    }

    static String challenge(String codeVerifier) {
        try {
            return base64(MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
