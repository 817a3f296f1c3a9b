/*
 * Logs a chat exception at error level, with its stack trace, under one tag.
 */
package com.t4f.chat;

import android.util.Log;

public class ErrorUtils {
    private static final String TAG = "chat.ErrorUtils";

    public static void printExceptionInfo(Exception e) {
        Log.e(TAG, "exception: " + e, e);
    }
}
