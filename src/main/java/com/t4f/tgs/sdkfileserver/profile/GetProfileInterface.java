package com.t4f.tgs.sdkfileserver.profile;

import com.t4f.tgs.sdkfileserver.profile.view.ImageData;

/**
 * Set by the game through T4FProfileActivity.setProfileInterface. code is 1 success, 2 cancel,
 * 3 error, 4 compression error (see ProfileInterfaceCBEntry); imageData holds the bytes on success.
 */
public interface GetProfileInterface {
    void LocalImageCallBack(int code, String json, ImageData imageData);
}
