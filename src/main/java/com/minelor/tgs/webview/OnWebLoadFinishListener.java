package com.minelor.tgs.webview;

/**
 * Told when TGSWebView finishes a page or refuses a load; the game passes it in.
 */
public interface OnWebLoadFinishListener {
    public void onWebLoadFinish(int code, String message, String args);
}
