/*
 * Stand-in for Google Play Billing's product query listener. The client answers in the
 * BillingResult form; a caller written for the int-code form overrides onSkuDetailsResponse(int,
 * List) instead.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    default void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        onSkuDetailsResponse(billingResult.getResponseCode(), skuDetailsList);
    }

    default void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
    }
}
