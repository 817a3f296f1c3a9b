package com.t4f.tgs.sdkfileserver.profile.view;

/**
 * The image bytes handed to GetProfileInterface.LocalImageCallBack on success.
 */
public class ImageData {
    private final byte[] bytes;

    public ImageData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
