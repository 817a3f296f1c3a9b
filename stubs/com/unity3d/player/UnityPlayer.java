/*
 * Stand-in for the Unity engine's player class (the engine is not rebuilt here). It holds the
 * activity that hosts the game and logs each message a plugin sends to a game object, where the
 * engine would hand it to the object's C# method.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
