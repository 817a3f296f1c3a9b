/*
 * Stand-in for Google Play Billing's purchase flow listener. The client answers in the BillingResult
 * form; a caller written for the int-code form overrides onPurchasesUpdated(int, List) instead.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    default void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    }
}
