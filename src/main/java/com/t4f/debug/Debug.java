/*
 * Writes debug log lines under the fixed tag T4F.
 */
package com.t4f.debug;

import android.util.Log;

public class Debug {
    private static final String TAG = "T4F";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }
}
