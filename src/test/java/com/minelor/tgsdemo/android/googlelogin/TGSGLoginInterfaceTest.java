/*
 * Drives the static Google sign-in bridge TGSGLoginInterface. Initialize stores the client id and
 * listener, Login either starts GoogleLoginActivity or answers at once from an account already
 * held, and Logout signs out; each result reaches the listener. The tests play the Google sign-in
 * screen by building the started activity and feeding it a result intent. The interface keeps
 * state across calls, so each test calls Initialize before Login and answers every opened screen
 * before the next Login.
 */
package com.minelor.tgsdemo.android.googlelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.minelor.woman.B1GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGSGLoginInterfaceTest {
    /**
     * Listener calls as text, in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private final TGSGLoginListener listener = new TGSGLoginListener() {
        public void onInitResult(boolean ok, String message, String extra) {
            heard.add("init " + ok + " " + message);
        }

        public void onLoginResult(boolean ok, String id, String tokenId, String email, String otherInfo) {
            heard.add("login " + ok + " " + id + " " + tokenId + " " + email + " " + otherInfo);
        }

        public void onLogoutResult(boolean ok, String message) {
            heard.add("logout " + ok);
        }
    };
    /**
     * Expected line for a success: id, token and email, then otherInfo as JSON of the account's
     * id, token, email and display name.
     */
    private static final String LOGIN = "login true g1 tok ann@example.com "
            + "{\"id\":\"g1\",\"tokenId\":\"tok\",\"email\":\"ann@example.com\",\"displayName\":\"Ann\"}";
    private Activity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        // Signing out clears any account Google Sign-In still holds from an earlier test, so the
        // first Login has to open the screen.
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /** Opens the sign-in screen that Login started and answers it with the person's choice. */
    private void answerSignInScreen(Intent choice) {
        // Login starts GoogleLoginActivity from the game; building it with that intent makes it
        // start the sign-in screen for a result.
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(TGSGLoginInterface.GoogleLoginActivity.class, started).setup().get();
        IntentForResult screen = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        // The client id given to Initialize reaches the sign-in screen as serverClientId.
        assertEquals("client-1", screen.intent.getStringExtra("serverClientId"));
        // A null choice is answered as a cancel, and an account as RESULT_OK.
        shadowOf(login).receiveResult(screen.intent, choice != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, choice);
    }

    /**
     * Result extras of a signed-in account; expirationTime decides whether the held account counts
     * as expired on a later Login.
     */
    private static Intent account(long expirationTime) {
        return new Intent().putExtra("id", "g1").putExtra("idToken", "tok").putExtra("email", "ann@example.com")
                .putExtra("displayName", "Ann").putExtra("expirationTime", expirationTime);
    }

    @Test
    public void signsInThroughTheScreenThenAnswersAtOnceAndSignsOut() {
        TGSGLoginInterface.Initialize(game, "client-1", listener);
        TGSGLoginInterface.Login(false);
        answerSignInScreen(account(Long.MAX_VALUE));
        // With the account now held, this Login answers without opening the screen; Logout's
        // result arrives only once the main looper runs.
        TGSGLoginInterface.Login(false);
        TGSGLoginInterface.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init true success", LOGIN, LOGIN, "logout true"), heard);
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    public void reportsMissingClientIdAndCancelThenSignsOutFirstAndRenewsExpired() {
        // An empty client id fails Initialize with its message, and the next Initialize with a
        // real id succeeds.
        TGSGLoginInterface.Initialize(game, "", listener);
        TGSGLoginInterface.Initialize(game, "client-1", listener);
        TGSGLoginInterface.Login(false);
        // A cancel gives a failed login with empty id, token and email, and the status text in
        // otherInfo.
        answerSignInScreen(null);
        TGSGLoginInterface.Login(false);
        answerSignInScreen(account(Long.MAX_VALUE));
        TGSGLoginInterface.Login(true); // signs out first, then opens the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        // expirationTime 1 makes the held account already expired.
        answerSignInScreen(account(1));
        TGSGLoginInterface.Login(false); // expired: silent sign-in answers the held account
        assertEquals(List.of("init false google login Initialize error: AppKey(ClientId) is empty", "init true success",
                "login false    16: sign-in cancelled", LOGIN, LOGIN, LOGIN), heard);
    }
}
