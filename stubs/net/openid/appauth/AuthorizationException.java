/*
 * Stand-in for AppAuth's error (AppAuth is not served here): an error the redirect brought back,
 * carried as an extra of the completion intent, or a refused token request.
 */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationException extends Exception {
    static final String EXTRA = "net.openid.appauth.AuthorizationException";

    public final String errorDescription;

    AuthorizationException(String error, String errorDescription) {
        super(error + ": " + errorDescription);
        this.errorDescription = errorDescription;
    }

    public static AuthorizationException fromIntent(Intent intent) {
        String[] fields = intent.getStringArrayExtra(EXTRA);
        return fields != null ? new AuthorizationException(fields[0], fields[1]) : null;
    }
}
