/*
 * Stand-in for Google Play Billing's consume listener. The client answers in the BillingResult
 * form; a caller written for the int-code form overrides onConsumeResponse(int, String) instead.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    default void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        onConsumeResponse(billingResult.getResponseCode(), purchaseToken);
    }

    default void onConsumeResponse(int responseCode, String purchaseToken) {
    }
}
