/*
 * Stand-in for Flexion's SDK entry point (the Flexion store is not rebuilt here). It hands out the
 * billing stand-in, FlexionBillingServiceAsync.
 */
package com.solsalor.sdk;

import android.content.Context;

import com.solsalor.sdk.billing.FlexionBillingServiceAsync;

public class Flexion {
    public static FlexionBillingServiceAsync createBillingService(Context context) {
        return new FlexionBillingServiceAsync();
    }
}
