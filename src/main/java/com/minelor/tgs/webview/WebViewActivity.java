/*
 * Shows a WebView for a URL that arrives as JSON in the launching intent, and closes at once when
 * that JSON can't be parsed or holds no URL. JavaScript is on, and every link the page follows is
 * intercepted. Http and https links reload in the same view with a fixed Referer header. Other
 * schemes are sent to the system as an ACTION_VIEW intent through a private helper that logs the
 * call first.
 */
package com.minelor.tgs.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;
import com.t4f.debug.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class WebViewActivity  extends Activity {

    /**
     * Holds a caller-supplied WebViewClient; this activity never reads it.
     */
    public static class WebViewListener {

        public final WebViewClient mWebViewClient;

        public WebViewListener(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
        }
    }

    /**
     * Intent extra key; its string value must be JSON that WebLoadArgs can parse.
     */
    public static final String WEB_ARGS = "webArgs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or extra leaves the JSON null, so parsing is skipped and the URL check
        // below finishes the activity.
        String webArgsJson = (intent != null ? intent.getStringExtra(WEB_ARGS) : null);
        WebLoadArgs webLoadArgs = null;
        if (webArgsJson != null) {
            try {
                webLoadArgs = new WebLoadArgs(webArgsJson);
            } catch (JSONException e) {
                // A parse failure is only logged; webLoadArgs stays null, which leads to finish
                // below.
                Debug.D("Exception parse web view args in activity.e=" + e);
                e.printStackTrace();
            }
        }
        final String loadUrl = (webLoadArgs != null ? webLoadArgs.getLoadUrl() : null);
        // The return stops onCreate from building a WebView for an activity that is already
        // finishing.
        if (loadUrl == null || loadUrl.length() <= 0) {
            Debug.D("To end finish web view activity while load url invalid.");
            finish();
            return;
        }
        final WebView webView = new WebView(this);

        final WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
        }

        // Every path returns true, so the WebView never navigates by itself; each link is reloaded
        // by hand or handed off.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        if (scheme.equals("http") || scheme.equals("https")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", "https://pay.example");
                            // The header applies only to these reloads; the first load below sends
                            // none.
                            view.loadUrl(url, extraHeaders);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            safedk_WebViewActivity_startActivity_b3906d23c4f5dd9d7a55f3464a844ba2(WebViewActivity.this, intent);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return true;
            }
        });

        webView.loadUrl(loadUrl);

        setContentView(webView);

    }

    private static void safedk_WebViewActivity_startActivity_b3906d23c4f5dd9d7a55f3464a844ba2(WebViewActivity webViewActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/minelor/tgs/webview/WebViewActivity;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }
        webViewActivity.startActivity(intent);
    }
}
