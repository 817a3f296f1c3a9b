/*
 * Runs the Google Play Games bridge under Robolectric, with a game activity built before each case
 * and every answer recorded as one "code message data" string. The first case walks one player
 * through two states. Before sign-in, loading the player and the authentication check fail. After
 * sign-in, both succeed and server-side access is granted. The second case feeds init a missing
 * context, broken JSON and JSON without an id, then asks for server access with no client id set,
 * and expects four 2005 answers in order.
 */
package com.t4f.sdkauth.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.minelor.woman.B1GameActivity;
import com.t4f.sdk.core.OnAndroidNativeCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * A null message prints as "null" and an empty data string leaves a trailing space, which is
     * why the expected strings end in a space.
     */
    private final OnAndroidNativeCallback callback = (code, msg, data) -> heard.add(code + " " + msg + " " + data);
    private final GooglePlayGames games = new GooglePlayGames();
    private Activity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        // Signing out first makes each case begin with no account signed in, so the first player
        // load and check below must fail.
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    @Test
    public void answersForTheSignedInPlayer() {
        games.init(null, "{\"id\":\"server-1\"}", callback); // the game's activity stands in for the context
        games.loadCurrentPlayer(game, callback);
        games.checkAuthenticated(game, callback);
        // From here on the answers show player p1 named Ann as signed in.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", "p1").putExtra("displayName", "Ann"));
        games.loadCurrentPlayer(game, callback);
        games.checkAuthenticated(game, callback);
        games.requestServerSideAccess(game, false, callback);
        // Posted callbacks run only when the main looper idles, so all six answers are in place
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000 Init succeed ", heard.get(0));
        // With nobody signed in, loading the player fails with ApiException status 4.
        assertTrue(heard.get(1), heard.get(1).endsWith("ApiException: 4: no account signed in "));
        assertEquals("2001 null ", heard.get(2));
        assertEquals("2000 null {\"id\":\"p1\",\"name\":\"Ann\"}", heard.get(3));
        assertEquals("2000 null ", heard.get(4));
        // The server client id given to init, "server-1", leads the answer, followed by a slash
        // and more.
        assertTrue(heard.get(5), heard.get(5).startsWith("2000 Succeed. server-1/"));
    }

    @Test
    public void refusesBadSetupAndServerAccessWithoutClientId() {
        // With UnityPlayer.currentActivity cleared, the null context below gets the 2005 context
        // answer. In the first case it was not cleared, and the same call succeeded.
        com.unity3d.player.UnityPlayer.currentActivity = null;
        games.init(null, "{\"id\":\"server-1\"}", callback);
        games.init(game, "{id:", callback);
        games.init(game, "{}", callback);
        games.requestServerSideAccess(game, false, callback);
        assertEquals(List.of("2005 Android context invalid. ", "2005 Init arg json invalid. ",
                "2005 Init arg client id invalid. ", "2005 Client id invalid. "), heard);
    }
}
