/*
 * Stand-in for a Flexion billing callback (the store is not rebuilt here): the asked items' details, by id.
 */
package com.solsalor.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback extends FlexionBillingCallback {
    void onSuccess(ItemType type, Map<String, Item> items);
}
