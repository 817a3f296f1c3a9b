/*
 * Thin wrappers over android.util.Log at debug, info and error level, under the caller's tag.
 */
package com.minelor.enginenew.utils.system;

import android.util.Log;

public class DebugUtil {
    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogErr(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogException(String tag, Exception e) {
        // String.valueOf turns a null message into the text "null", and the exception's stack
        // trace is logged with it.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
