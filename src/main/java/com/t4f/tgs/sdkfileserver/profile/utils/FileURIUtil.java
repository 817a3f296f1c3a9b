package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileURIUtil {
    private static final String TAG = "tgs.FileURIUtil";

    /**
     * Reads all bytes of a content or file uri, null if it can't be read. deleteFile removes a
     * file uri's file after reading: true for the crop screen's own output, false for a picked
     * image, which belongs to the user.
     */
    public static byte[] getByteArrayFromUri(Context context, Uri uri, boolean deleteFile) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "getByteArrayFromUri: " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (deleteFile && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            }
        }
    }
}
