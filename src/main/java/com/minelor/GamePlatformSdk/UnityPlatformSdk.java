package com.minelor.GamePlatformSdk;

import android.app.Activity;

/**
 * The start the Unity scripts call: Init makes the listener that sends every SDK result to the
 * given game object.
 */
public class UnityPlatformSdk {
    private static ISdkListener _listener;

    public static void Init(Activity activity, String gameObject) {
        _listener = new UnityPlatformSdkListener(activity, gameObject);
    }

    public static ISdkListener GetListener() {
        return _listener;
    }
}
