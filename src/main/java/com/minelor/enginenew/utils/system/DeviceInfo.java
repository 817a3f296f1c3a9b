package com.minelor.enginenew.utils.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minelor.woman.B1GameActivity;

/**
 * Facts about the app and the device, read through the game activity.
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /** The game's downloaded resources, under getExternalStoragePath(). */
    public static final String APP_SUB_PATH = "/app";
    /** The game's saved documents, under getExternalStoragePath(). */
    public static final String DOC_SUB_PATH = "/doc";

    private static Context getContext() {
        return B1GameActivity.gameActivity;
    }

    /** The app's folder in shared storage (Android/data/<package>/files). */
    public static String getExternalStoragePath() {
        return getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /** 0 when the package can't be read. */
    public static int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
            return 0;
        }
    }
}
