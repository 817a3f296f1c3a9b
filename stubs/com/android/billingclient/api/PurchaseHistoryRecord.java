/*
 * Stand-in for Google Play Billing's purchase history record: a purchase the store made, consumed
 * or not.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final JSONObject mJson;

    PurchaseHistoryRecord(String originalJson) throws JSONException {
        mJson = new JSONObject(originalJson);
    }

    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
}
