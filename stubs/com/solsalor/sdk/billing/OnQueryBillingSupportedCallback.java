/*
 * Stand-in for a Flexion billing callback (the store is not rebuilt here): whether billing is supported.
 */
package com.solsalor.sdk.billing;

public interface OnQueryBillingSupportedCallback extends FlexionBillingCallback {
    void onSuccess(ItemType type);
}
