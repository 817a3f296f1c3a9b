/*
 * Stand-in for Google Play Billing's consume request (the BillingResult form): the purchase token.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String token) { mParams.mPurchaseToken = token; return this; }
        public ConsumeParams build() { return mParams; }
    }
}
