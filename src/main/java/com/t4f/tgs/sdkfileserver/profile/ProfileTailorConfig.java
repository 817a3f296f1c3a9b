/*
 * Holds the crop settings (type, size, width, quality and output format) as a Serializable bean,
 * so they can travel in an Intent extra.
 */
package com.t4f.tgs.sdkfileserver.profile;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The "tailor" part of FetchProfile's JSON, handed to ClipImageActivity as "tailor_config".
 */
public class ProfileTailorConfig implements Serializable {
    private String type;
    private long size;
    private int width;
    private int quality;
    /**
     * CompressFormat is an enum, so it serializes along with the other fields.
     */
    private Bitmap.CompressFormat compressFormat;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWith(int width) {
        this.width = width;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }
}
