/*
 * Stand-in for Flexion's billing callbacks (the store is not rebuilt here): the error answer that
 * every billing callback shares.
 */
package com.solsalor.sdk.billing;

public interface FlexionBillingCallback {
    void onError(BillingError error);
}
