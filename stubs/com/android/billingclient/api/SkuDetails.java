/*
 * Stand-in for Google Play Billing's product details, read from the product's JSON as BillingStore
 * writes it.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mJson;

    public SkuDetails(String originalJson) throws JSONException {
        mOriginalJson = originalJson;
        mJson = new JSONObject(originalJson);
    }

    public String getSku() { return mJson.optString("productId"); }
    public String getPrice() { return mJson.optString("price"); }
    public String getPriceCurrencyCode() { return mJson.optString("price_currency_code"); }
    public String getDescription() { return mJson.optString("description"); }
    public String getOriginalJson() { return mOriginalJson; }
}
