package com.minelor.tgs.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The load arguments the game hands over as JSON: the url to load and the optional title.
 */
public class WebLoadArgs {
    private final JSONObject mJson;

    public WebLoadArgs(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getLoadUrl() {
        return mJson.optString("loadUrl", null);
    }

    public String getTitle() {
        return mJson.optString("title", null);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
