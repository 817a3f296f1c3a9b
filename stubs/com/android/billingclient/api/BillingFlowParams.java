/*
 * Stand-in for Google Play Billing's purchase flow request: the product and the obfuscated account
 * and profile ids that the purchase keeps.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails mSkuDetails;
    String mAccountId;
    String mProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { mParams.mSkuDetails = skuDetails; return this; }
        public Builder setObfuscatedAccountId(String id) { mParams.mAccountId = id; return this; }
        public Builder setObfuscatedProfileId(String id) { mParams.mProfileId = id; return this; }
        public BillingFlowParams build() { return mParams; }
    }
}
