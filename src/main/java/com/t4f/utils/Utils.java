/*
 * Reports whether the calling thread is the one running Android's main looper.
 */
package com.t4f.utils;

import android.os.Looper;

public class Utils {
    public static boolean isUiThread() {
        final Looper mainLooper = Looper.getMainLooper();
        final Looper myLooper = Looper.myLooper();
        // Both null checks stop a looper-less thread from matching when both lookups return null.
        return mainLooper != null && myLooper != null && mainLooper == myLooper;
    }
}
