/*
 * Stand-in for SafeDK's logger, which the SafeDK build step calls around wrapped calls. It writes
 * the line to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
