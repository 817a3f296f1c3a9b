/*
 * Stand-in for Google Play Billing's purchase: a paid purchase read from its original JSON, as
 * BillingStore writes it, with the store's signature.
 */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * Only PURCHASED is defined in this stub; the library's PurchaseState also has PENDING and
     * UNSPECIFIED_STATE.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
    }

    public String getOrderId() { return mJson.optString("orderId"); }
    public String getPackageName() { return mJson.optString("packageName"); }
    public String getSku() { return mJson.optString("productId"); }
    public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }
    public int getPurchaseState() { return mJson.optInt("purchaseState"); }
    public String getPurchaseToken() { return mJson.optString("purchaseToken"); }
    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(mJson.optString("obfuscatedAccountId", null),
                mJson.optString("obfuscatedProfileId", null));
    }

    /** The int-code form's answer to queryPurchases. */
    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            mResponseCode = responseCode;
            mPurchases = purchases;
        }

        public int getResponseCode() { return mResponseCode; }
        public List<Purchase> getPurchasesList() { return mPurchases; }
    }
}
