/*
 * Tracks the most recently resumed activity through a weak reference and turns resume, stop and
 * destroy events into one foreground or background signal for subclasses. Foreground is signalled
 * when an activity resumes while no live activity is tracked. Background is signalled when the
 * tracked activity stops or is destroyed.
 */
package com.t4f.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private WeakReference<Activity> mCurrentActivity;

    protected void onActivityBackgroundChange(boolean bForeground, Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        WeakReference<Activity> old = mCurrentActivity;
        // The weak reference lets a finished activity be collected even though it is still tracked
        // here.
        mCurrentActivity = activity != null ? new WeakReference<>(activity) : null;
        Activity previous = old != null ? old.get() : null;
        // For example, when B resumes before A has stopped, A is still live, so no foreground
        // event fires. When A then stops it is no longer the tracked activity, so no background
        // event fires either.
        if (previous == null) {
            onActivityBackgroundChange(true, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        backgroundCurrent(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        backgroundCurrent(activity);
    }

    private boolean backgroundCurrent(Activity activity) {
        if (activity != null) {
            WeakReference<Activity> old = mCurrentActivity;
            Activity now = old != null ? old.get() : null;
            // Only the tracked activity counts. Tracking is cleared on the first stop, so a
            // destroy that follows gives no second background event.
            if (now != null && now == activity) {
                mCurrentActivity = null;
                old.clear();
                onActivityBackgroundChange(false, activity);
                return true;
            }
        }
        return false;
    }
    /**
     * 获取当前activity
     */
    public final Activity getCurrentActivity() {
        WeakReference<Activity> ref = mCurrentActivity;
        return (ref != null) ? ref.get() : null;
    }
}
