/*
 * Stand-in for a Flexion billing callback (the store is not rebuilt here): the owned purchases, by token.
 */
package com.solsalor.sdk.billing;

import java.util.Map;

public interface OnQueryGetPurchasesFinishedCallback extends FlexionBillingCallback {
    void onSuccess(ItemType type, Map<String, Purchase> purchases);
}
