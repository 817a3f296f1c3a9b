/*
 * Stand-in for Google Play Billing's owned-purchases listener (the BillingResult form).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
