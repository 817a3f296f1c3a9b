/*
 * Stand-in for Play Games' sign-in client (the Play Games service is not rebuilt here). The player
 * is authenticated while a Google account is signed in; for that account it issues a one-time
 * server auth code for the client id asked, and with none the task fails (sign-in required).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(GoogleSignIn.getLastSignedInAccount(activity) != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no account signed in")));
        }
        return Tasks.forResult(serverClientId + "/" + UUID.randomUUID());
    }
}
