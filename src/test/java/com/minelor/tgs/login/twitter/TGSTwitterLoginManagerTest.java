/*
 * Checks the Twitter login manager's OAuth 2 flow, built on the AppAuth library, with Robolectric
 * standing in for the browser. Initialize and Login open the authorization page as a VIEW intent.
 * The redirect helper then delivers the browser's return to the manager's receiver activity, which
 * starts a completion intent that is delivered to the same receiver in turn. Results reach the
 * TGSTwitterLoginListener as "init" and "login" lines, which the tests assert.
 */
package com.minelor.tgs.login.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.minelor.woman.B1GameActivity;

import net.openid.appauth.AuthorizationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGSTwitterLoginManagerTest {
    /**
     * Answers in arrival order; the token is kept only for login results.
     */
    private final List<String> heard = new ArrayList<>();
    private final TGSTwitterLoginListener listener = new TGSTwitterLoginListener() {
        public void onInitResult(boolean ok, String message, String token) {
            heard.add("init " + ok + " " + message);
        }

        public void onLoginResult(boolean ok, String message, String token) {
            heard.add("login " + ok + " " + message + " " + token);
        }
    };
    private Activity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
    }

    /** Logs in and returns the authorization page the browser opened. */
    private Uri login() {
        // Initialize reports "init true success" before Login opens the page.
        TGSTwitterLoginManager.Initialize(game, "app-1", "tgs://twitter", "key-1", listener);
        TGSTwitterLoginManager.Login();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getData();
    }

    /** The browser goes back to the app's redirect uri; the receiver then gets the completion. */
    private void redirect(Uri uri) {
        Intent browser = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect uri must resolve to the manager's receiver activity for a browsable VIEW
        // intent, or the browser could not hand the result back.
        ResolveInfo receiver = game.getPackageManager().resolveActivity(browser, 0);
        assertEquals(TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class.getName(), receiver.activityInfo.name);
        // The first launch handles the redirect and starts a completion intent; launching the
        // receiver again with that intent delivers the login result.
        Robolectric.buildActivity(TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class, browser).setup();
        Intent completion = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(TGSTwitterLoginManager.TwitterRedirectUriReceiverActivity.class, completion).setup();
    }

    @Test
    public void logsInThroughTheRedirectWithAToken() {
        Uri page = login();
        // The page is the authorization endpoint, carrying the client id, the redirect, the two
        // read scopes and S256 for the code challenge.
        assertEquals("https://twitter.com/i/oauth2/authorize", page.buildUpon().clearQuery().build().toString());
        assertEquals("app-1 tgs://twitter tweet.read users.read S256", page.getQueryParameter("client_id") + " "
                + page.getQueryParameter("redirect_uri") + " " + page.getQueryParameter("scope") + " "
                + page.getQueryParameter("code_challenge_method"));
        // approve builds the redirect with an authorization code for this page, so the token
        // exchange succeeds.
        redirect(AuthorizationService.approve(page));
        assertEquals("init true success", heard.get(0));
        // The token is 43 word or dash characters.
        assertTrue(heard.get(1), heard.get(1).matches("login true Twitter Login Success\\. [\\w-]{43}"));
    }

    @Test
    public void failsOnAnErrorOrAForgedCode() {
        // Both redirects reuse the state of the page just opened; the failures reported are the
        // server's error and the rejected code, each message ending in a space.
        String state = login().getQueryParameter("state");
        redirect(Uri.parse("tgs://twitter?error=access_denied&state=" + state));
        state = login().getQueryParameter("state");
        redirect(Uri.parse("tgs://twitter?code=forged&state=" + state));
        assertEquals(List.of("init true success", "login false Twitter Login Failed.error is:access_denied ",
                "init true success", "login false Twitter Login Failed.error is:code or code verifier not accepted "), heard);
    }

    @Test
    public void initializeNamesWhatIsMissing() {
        // Each call lacks one input. The call with a null listener cannot report, so five calls
        // give four lines, in the order activity, AppId, AppKey, redirect.
        TGSTwitterLoginManager.Initialize(null, "app-1", "tgs://twitter", "key-1", listener);
        TGSTwitterLoginManager.Initialize(game, "", "tgs://twitter", "key-1", listener);
        TGSTwitterLoginManager.Initialize(game, "app-1", "tgs://twitter", "", listener);
        TGSTwitterLoginManager.Initialize(game, "app-1", "", "key-1", listener);
        TGSTwitterLoginManager.Initialize(game, "app-1", "tgs://twitter", "key-1", null);
        assertEquals(List.of("init false twitter login Initialize error: activity is null",
                "init false twitter login Initialize error: AppId (ClientId) is empty",
                "init false twitter login Initialize error: AppKey (clientSecret) is empty",
                "init false twitter login Initialize error: redirectUrl is empty"), heard);
    }
}
