/*
 * Checks WebViewActivity, which reads JSON from the WEB_ARGS extra, loads its loadUrl in a
 * full-screen WebView, keeps web links inside and hands other schemes to the system; bad input
 * finishes the activity at once.
 */
package com.minelor.tgs.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Builds the activity through create, start and resume with the given JSON in its intent.
     */
    private static WebViewActivity start(String webArgs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_ARGS, webArgs);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlAndFollowsLinks() {
        WebViewActivity activity = start("{\"loadUrl\":\"https://pay.example/order\"}");
        assertFalse(activity.isFinishing());
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://pay.example/order", shadow.getLastLoadedUrl());

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://pay.example/next"));
        assertEquals("http://pay.example/next", shadow.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "https://pay.example"), shadow.getLastAdditionalHttpHeaders());

        // A non-web scheme is started as an ACTION_VIEW intent instead of being loaded.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://pay?id=1"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("alipays://pay?id=1", view.getDataString());
    }

    @Test
    public void badJsonOrNoUrlFinishes() {
        // Unparsable JSON and JSON without loadUrl both end the activity during setup.
        assertTrue(start("{loadUrl").isFinishing());
        assertTrue(start("{\"title\":\"Pay\"}").isFinishing());
    }
}
