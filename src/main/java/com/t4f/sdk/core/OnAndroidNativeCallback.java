/*
 * Single-method callback receiving an integer code plus message and data strings.
 */
package com.t4f.sdk.core;

public interface OnAndroidNativeCallback {

    void OnAndroidNativeCallback(int code, String msg, String data);
}
