package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * The app's cache folder on the external storage (the SD card), or its internal cache folder
     * when that storage is not mounted.
     */
    public static String getSDCardPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
