/*
 * Stand-in for Google Sign-In's client (the sign-in service is not rebuilt here). It opens the
 * sign-in screen for the options' client id, answers silent sign-in with the last signed-in
 * account, and signs out by forgetting it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        return account != null ? Tasks.forResult(account) : GoogleSignIn.signInRequired();
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
