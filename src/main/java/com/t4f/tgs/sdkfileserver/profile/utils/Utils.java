/*
 * Reports whether the app holds a permission. ContextCompat makes the check work on Android
 * versions before runtime permissions as well.
 */
package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Utils {
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
