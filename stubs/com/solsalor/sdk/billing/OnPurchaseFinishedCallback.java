/*
 * Stand-in for a Flexion billing callback (the store is not rebuilt here): the end of a purchase,
 * paid, pending or cancelled by the user.
 */
package com.solsalor.sdk.billing;

public interface OnPurchaseFinishedCallback extends FlexionBillingCallback {
    void onSuccess(Purchase purchase);

    void onPending(Purchase purchase);

    void onUserCanceled();
}
