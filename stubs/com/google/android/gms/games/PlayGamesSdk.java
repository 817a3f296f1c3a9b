/*
 * Stand-in for the Play Games SDK's setup (the Play Games service is not rebuilt here): there is
 * nothing to set up, as its clients answer from the signed-in Google account.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
