/*
 * Stand-in for Google Play Billing's owned-purchases query (the BillingResult form): the product
 * type.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String mProductType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams mParams = new QueryPurchasesParams();

        public Builder setProductType(String type) { mParams.mProductType = type; return this; }
        public QueryPurchasesParams build() { return mParams; }
    }
}
