/*
 * Stand-in for a Flexion billing callback (the store is not rebuilt here): the end of a consume.
 */
package com.solsalor.sdk.billing;

public interface OnConsumeFinishedCallback extends FlexionBillingCallback {
    void onSuccess();
}
