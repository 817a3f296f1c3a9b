/*
 * Gets the current Unity activity, or its Application, without failing when the Unity player class
 * is absent: Class.forName throws, the error is logged and null is returned.
 */
package com.t4f.unity;

import android.app.Activity;
import android.app.Application;

import com.t4f.debug.Debug;

public class UnityPlayer {
    public static Activity getCurrentActivity() {
        Activity activity = null;
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            activity = com.unity3d.player.UnityPlayer.currentActivity;
        } catch (Exception e) {
            Debug.D("Exception get current activity.e=" + e);
            activity = null;
        }
        return activity;
    }

    public static Application getApplication() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            return activity.getApplication();
        } else {
            return null;
        }
    }
}
