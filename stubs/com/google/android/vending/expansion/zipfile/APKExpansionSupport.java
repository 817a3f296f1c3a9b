/*
 * Small working replacement for the APK expansion zip library: finds this app's expansion files
 * (OBB) in shared storage and opens them with ZipResourceFile.
 */
package com.google.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /**
     * Opens main.<mainVersion>.<package>.obb and, when patchVersion is above 0, the patch file
     * over it. Returns null when neither exists or storage is not mounted.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String packageName = ctx.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zip = null;
        File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
        if (mainVersion > 0 && main.exists()) {
            zip = new ZipResourceFile(main);
        }
        File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
        if (patchVersion > 0 && patch.exists()) {
            if (zip == null) {
                zip = new ZipResourceFile(patch);
            } else {
                zip.addPatchFile(patch);
            }
        }
        return zip;
    }
}
