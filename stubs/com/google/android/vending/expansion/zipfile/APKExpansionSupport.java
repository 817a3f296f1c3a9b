/*
 * Small working replacement for the APK expansion zip library: finds this app's main expansion file
 * (OBB) in shared storage and opens them with ZipResourceFile.
 */
package com.google.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /**
     * Opens main.<mainVersion>.<package>.obb. Returns null when it does not exist or storage is
     * not mounted. The game has no patch file, so patchVersion is not read.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String packageName = ctx.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
        return mainVersion > 0 && main.exists() ? new ZipResourceFile(main) : null;
    }
}
