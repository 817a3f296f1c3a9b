/*
 * A Listener kind that is told whether the app is in the foreground, and given the activity
 * concerned.
 */
package com.t4f.activity;

import android.app.Activity;

public interface OnForegroundChange extends Listener {
    void OnForegroundChanged(boolean isForeground, Activity activity);
}
