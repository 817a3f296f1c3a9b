/*
 * Stand-in for Google Sign-In's account (the sign-in service is not rebuilt here): the fields the
 * sign-in screen returned for the chosen account. Its token expires at "expirationTime" (seconds),
 * one hour after sign-in unless the screen said otherwise.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle fields;
    private final long expirationTime;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
        expirationTime = fields.getLong("expirationTime", System.currentTimeMillis() / 1000 + 3600);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expirationTime;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getGivenName() {
        return fields.getString("givenName");
    }

    public String getFamilyName() {
        return fields.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = fields.getString("photoUrl");
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    public String getServerAuthCode() {
        return fields.getString("serverAuthCode");
    }
}
