/*
 * Stand-in for Flexion's billing error (the store is not rebuilt here): what failed and why.
 */
package com.solsalor.sdk.billing;

public class BillingError {
    public enum ResponseType {
        BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, ITEM_NOT_OWNED
    }

    private final ResponseType responseType;
    private final String description;

    public BillingError(ResponseType responseType, String description) {
        this.responseType = responseType;
        this.description = description;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public String getDescription() {
        return description;
    }
}
