/*
 * Shows a web page inside a dialog on the UI thread and reports a numeric result code to a
 * listener. The public load checks its arguments and, if called from another thread, reposts
 * itself to the main looper. It then builds a WebView with JavaScript on and caching off, hosts it
 * in a Dialog and shows it. A WebViewClient keeps http and https navigation inside the view, hands
 * other schemes to the system as a view intent, and reports the latest recorded outcome each time
 * a page finishes. The most recently shown dialog is kept in one field so that dismiss can close
 * it.
 */
package com.minelor.tgs.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;
import com.t4f.debug.Debug;
import com.t4f.utils.Utils;

import java.util.Map;

/**
 * TGS WebView管理类。
 */
public class TGSWebView {
    /**
     * Load成功的状态码。
     */
    private static final int LOAD_RET_CODE_SUCCEED = 2000;
    /**
     * Load，Url无效的状态码。
     */
    private static final int LOAD_RET_CODE_INVALID_URL = 2001;
    /**
     * Load，参数无效的状态码。
     */
    private static final int LOAD_RET_CODE_INVALID_ARGS = 2005;
    /**
     * Load，异常的状态码。
     */
    private static final int LOAD_RET_CODE_EXCEPTION = 2006;

    /**
     * Always asks for the thread check, so the private overload runs on the main looper before it
     * touches any view.
     */
    public boolean load(Activity activity,
                        WebLoadArgs jsonArgs,
                        Map<String, String> reqHeader,
                        OnWebViewSetting onWebViewSetting,
                        OnWebLoadFinishListener onWebLoadFinishListener) {
        return load(activity, jsonArgs, reqHeader, onWebViewSetting, onWebLoadFinishListener, true);
    }

    /**
     * Returns false on a bad argument after notifying the listener with 2005. Otherwise it returns
     * true, either once the dialog is shown or, off the UI thread, once the deferred call is
     * queued.
     */
    private boolean load(final Activity activity,
                         final WebLoadArgs jsonArgs,
                         final Map<String, String> reqHeader,
                         final OnWebViewSetting onWebViewSetting,
                         final OnWebLoadFinishListener onWebLoadFinishListener,
                         final boolean isCheckThread) {
        // 检查参数。
        if (jsonArgs == null) {
            Debug.D("Fail load tgs web view while arg json null.");
            notifyListener(LOAD_RET_CODE_INVALID_ARGS, "Arg json null", jsonArgs, onWebLoadFinishListener);
            return false;
        }
        if (activity == null) {
            Debug.D("Fail load tgs web view while arg activity null.");
            notifyListener(LOAD_RET_CODE_INVALID_ARGS, "Arg activity null", jsonArgs, onWebLoadFinishListener);
            return false;
        }
        final String loadUrl = (jsonArgs != null ? jsonArgs.getLoadUrl() : null);
        // An empty URL is treated like a missing one, and both get 2005 rather than the 2001 used
        // for bad override URLs.
        if (loadUrl == null || loadUrl.length() <= 0) {
            Debug.D("To end finish web view activity while load url invalid.");
            notifyListener(LOAD_RET_CODE_INVALID_ARGS, "Load url invalid", jsonArgs, onWebLoadFinishListener);
            return false;
        }

        // 检查线程。
        if (isCheckThread && !Utils.isUiThread()) {
            // The value returned here only says whether the Runnable was queued; the outcome of
            // the deferred load reaches the caller through the listener. The arguments have
            // already passed their checks, so the re-entry with the flag false goes straight to
            // building the view.
            return new Handler(Looper.getMainLooper()).post(() -> load(activity, jsonArgs, reqHeader, onWebViewSetting, onWebLoadFinishListener, false));
        }

        final WebView webView = new WebView(activity);

        final Dialog dialog = new Dialog(activity);
        // Only the latest dialog is tracked; a second load replaces this reference without closing
        // the first dialog.
        this.mDialog = dialog;
        dialog.setOnDismissListener((final DialogInterface dialogInterface) -> {
            final Dialog curDialog = mDialog;
            // Clearing the field only when it still holds this dialog keeps an older dialog's
            // dismissal from dropping the reference to a newer one.
            if (curDialog != null && curDialog == dialog) {
                mDialog = null;
            }
        });

        final String title = jsonArgs.getTitle();
        if (title == null) {
            // Window features must be requested before any content is set, which is why this runs
            // ahead of setContentView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }

        final WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        Debug.D("Load web in android web view.loadUrl=" + loadUrl);
        // Starts as success (2000), for a page that finishes without any link. Only
        // shouldOverrideUrlLoading changes it, and onPageFinished reports whatever value it holds
        // at that moment.
        final Result result = new Result(LOAD_RET_CODE_SUCCEED, "Load succeed.");
        // The client is set before the first loadUrl so that the finish of the first page is also
        // reported.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.D("Finish load web in android web view.");
                // This can fire more than once, for example after each overridden navigation, so
                // the listener may be called several times for one load, each time with the code
                // last stored in result.
                notifyListener(result.mCode, result.mMessage, jsonArgs, onWebLoadFinishListener);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                try {
                    if (url == null || url.length() <= 0) {
                        // Returning true stops the WebView from navigating, so an empty target
                        // leaves the current page in place and records 2001.
                        result.setResult(LOAD_RET_CODE_INVALID_URL, "Load url override invalid.");
                        return true;
                    }
                    final Uri uri = Uri.parse(url);
                    final String scheme = uri.getScheme();
                    if (scheme.equals("http") || scheme.equals("https")) {
                        // The view loads the link itself instead of returning false, which is how
                        // reqHeader is sent on every followed link as well as the first page.
                        view.loadUrl(url, reqHeader);
                        result.setResult(LOAD_RET_CODE_SUCCEED, "Load succeed.");
                    } else {
                        // Non-web schemes go to whichever app handles them; if none does,
                        // startActivity throws and 2006 is recorded.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                            result.setResult(LOAD_RET_CODE_SUCCEED, "Load succeed.");
                        } catch (Exception e) {
                            Debug.D("Exception start android system web browser while load exception.e=" + e);
                            result.setResult(LOAD_RET_CODE_EXCEPTION, "Load exception.e=" + e);
                        }
                    }
                } catch (Exception e) {
                    Debug.D("Exception override android web view url loading." + e);
                    // Any other failure while parsing or loading the link ends here and is
                    // recorded as 2001.
                    result.setResult(LOAD_RET_CODE_INVALID_URL, "Url override exception.e=" + e);
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.loadUrl(loadUrl, reqHeader);

        dialog.setContentView(webView);

        if (onWebViewSetting != null) {
            // Runs after the WebView is in the dialog and before show, so the callback can change
            // the view and the window before they appear.
            onWebViewSetting.onWebViewSetting(webView, dialog.getWindow());
        }

        dialog.show();
        Debug.D("Show web in android web view.");
        return true;
    }

    /**
     * Closes only the dialog from the latest load, and the dismiss listener then clears the field;
     * returns false when nothing is tracked.
     */
    public boolean dismiss() {
        final Dialog dialog = mDialog;
        if (dialog != null) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private void notifyListener(final int code,
                                final String message,
                                final WebLoadArgs jsonArgs,
                                final OnWebLoadFinishListener onWebLoadFinishListener) {
        if (onWebLoadFinishListener != null) {
            // A null message and null args both become empty strings, so the listener never
            // receives null for them.
            onWebLoadFinishListener.onWebLoadFinish(code, message == null ? "" : message, jsonArgs != null ? jsonArgs.toString() : "");
        }
    }

    // SafeDK 插桩的 startActivity 包装，记录调用后启动 Activity。
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity,
                                                                                       Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored, so no activity starts and nothing is thrown into the caller's
        // catch.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Holds the dialog shown by the latest load, or null once that dialog has been dismissed.
     */
    private Dialog mDialog;

    /**
     * Mutable holder shared by the two client callbacks, because the anonymous class cannot
     * reassign a captured local int.
     */
    private static final class Result {
        public Result(final int code, final String message) {
            setResult(code, message);
        }

        public void setResult(final int code, final String message) {
            this.mCode = code;
            this.mMessage = message;
        }

        public int mCode;
        public String mMessage;
    }

    /**
     * Lets callers adjust the WebView and the dialog window before the dialog is shown.
     */
    public interface OnWebViewSetting {
        public void onWebViewSetting(final WebView webView, final Window window);
    }
}
