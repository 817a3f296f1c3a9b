/*
 * Stand-in for Google Play Billing's owned-purchases query (the BillingResult form).
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams mParams = new QueryPurchasesParams();

        public Builder setProductType(String type) { return this; }
        public QueryPurchasesParams build() { return mParams; }
    }
}
