package com.minelor.enginenew.utils.system;

import android.app.Activity;

public class UIUtil {
    private static final String TAG = "UIUtil";

    /**
     * Runs the task on the activity's UI thread; an exception it throws is logged, not rethrown.
     */
    public static void runSafelyOnUiThread(Activity activity, final Runnable task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        });
    }
}
