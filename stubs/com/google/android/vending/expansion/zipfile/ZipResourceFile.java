/*
 * Small working replacement for the APK expansion zip library's reader, over java.util.zip.
 */
package com.google.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    /** One entry of an expansion file: its name in the zip and the file that holds it. */
    public static final class ZipEntryRO {
        public final String mFileName;
        public final File mFile;
        final ZipFile mZip;

        ZipEntryRO(String fileName, File file, ZipFile zip) {
            mFileName = fileName;
            mFile = file;
            mZip = zip;
        }
    }

    private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<>();

    public ZipResourceFile(File zipFile) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            mEntries.put(name, new ZipEntryRO(name, zipFile, zip));
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries.values().toArray(new ZipEntryRO[0]);
    }

    /** Returns null when no entry has that name. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = mEntries.get(assetPath);
        return entry == null ? null : entry.mZip.getInputStream(entry.mZip.getEntry(assetPath));
    }
}
