/*
 * Reads and writes boolean flags in the private preferences file t4f_profile. A key never written
 * reads as defValue.
 */
package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags kept across runs in the app's preferences. */
public class SPUtil {
    private static final String FILE_NAME = "t4f_profile";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a get made right after already sees the new
        // value in memory.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
