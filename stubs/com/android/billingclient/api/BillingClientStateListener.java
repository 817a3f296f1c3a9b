/*
 * Stand-in for Google Play Billing's connection listener. The client answers in the BillingResult
 * form; a caller written for the int-code form overrides onBillingSetupFinished(int) instead, and
 * gets the same answer's code.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    default void onBillingSetupFinished(BillingResult billingResult) {
        onBillingSetupFinished(billingResult.getResponseCode());
    }

    default void onBillingSetupFinished(int billingResponseCode) {
    }

    void onBillingServiceDisconnected();
}
