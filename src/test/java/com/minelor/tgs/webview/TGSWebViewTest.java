/*
 * Checks TGSWebView, which shows a URL in a dialog holding a WebView. load checks its arguments,
 * builds the dialog on the main thread, loads the URL with the given headers, and reports page
 * ends and rejected calls to an OnWebLoadFinishListener by code. Each test sets up a
 * B1GameActivity as host, then drives the WebViewClient of the dialog's WebView the way a page and
 * a user would. The finished list belongs to the test instance and records the code and args of
 * each listener call in order.
 */
package com.minelor.tgs.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelor.woman.B1GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TGSWebViewTest {
    /**
     * Headers passed to load; the tests expect them sent with the first URL and again with each
     * followed web link.
     */
    private final Map<String, String> headers = Collections.singletonMap("X-Token", "t1");
    private final List<String> finished = new ArrayList<>();
    /**
     * Records code and args but drops message, so assertions compare strings such as "2000 "
     * followed by the args' text.
     */
    private final OnWebLoadFinishListener listener = (code, message, args) -> finished.add(code + " " + args);

    /**
     * Takes the WebView as the first child of the dialog's content frame, which is where load puts
     * it in these tests.
     */
    private static WebView webViewOf(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.getWindow().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadShowsTheUrlInADialogAndFollowsLinks() throws Exception {
        Activity game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        TGSWebView tgsWebView = new TGSWebView();
        WebLoadArgs args = new WebLoadArgs("{\"loadUrl\":\"https://news.example/a\",\"title\":\"News\"}");
        assertTrue(tgsWebView.load(game, args, headers, null, listener));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        WebView webView = webViewOf(dialog);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://news.example/a", shadow.getLastLoadedUrl());
        assertEquals(headers, shadow.getLastAdditionalHttpHeaders());

        // The client is driven by hand: Robolectric's WebView loads nothing, so page ends and link
        // clicks happen only through these calls.
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(webView, "https://news.example/a");
        // Code 2000 marks a finished page, and the listener gets the same args object that was
        // given to load.
        assertEquals(Collections.singletonList("2000 " + args), finished);
        // An https link stays in the same WebView and is reloaded with the same headers; true
        // tells the WebView not to handle it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/b"));
        assertEquals("https://news.example/b", shadow.getLastLoadedUrl());
        assertEquals(headers, shadow.getLastAdditionalHttpHeaders());
        client.onPageFinished(webView, "https://news.example/b");
        assertEquals(List.of("2000 " + args, "2000 " + args), finished);

        // A non-web scheme leaves the WebView and goes to the system as an ACTION_VIEW intent
        // started from the host activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());

        tgsWebView.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadFromABackgroundThreadIsPostedToTheMainThread() throws Exception {
        Activity game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        TGSWebView tgsWebView = new TGSWebView();
        WebLoadArgs args = new WebLoadArgs("{\"loadUrl\":\"https://news.example/a\"}");
        // An array so that the worker thread's lambda can write the result back.
        boolean[] posted = {false};
        Thread thread = new Thread(() -> posted[0] = tgsWebView.load(game, args, headers, null, listener));
        thread.start();
        // join waits at most five seconds, so a load that blocked waiting on the main thread would
        // leave posted false.
        thread.join(5000);
        assertTrue(posted[0]);
        // load answers true at once, but the dialog exists only after the main looper runs the
        // posted work.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no title in the args, the dialog is made without a title bar.
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("https://news.example/a", shadowOf(webViewOf(dialog)).getLastLoadedUrl());
    }

    @Test
    public void badArgumentsAnswer2005() throws Exception {
        Activity game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        WebLoadArgs args = new WebLoadArgs("{\"loadUrl\":\"https://news.example/a\"}");
        WebLoadArgs noUrl = new WebLoadArgs("{\"loadUrl\":\"\"}");
        TGSWebView tgsWebView = new TGSWebView();
        // Null args, a null activity and an empty loadUrl each make load return false and call the
        // listener with 2005; with null args its third value prints as empty.
        assertFalse(tgsWebView.load(game, null, headers, null, listener));
        assertFalse(tgsWebView.load(null, args, headers, null, listener));
        assertFalse(tgsWebView.load(game, noUrl, headers, null, listener));
        assertEquals(List.of("2005 ", "2005 " + args, "2005 " + noUrl), finished);
        // No dialog is built for any of the rejected calls.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
