/*
 * Keeps a keyed set of listeners and registers one lifecycle callback with the Application only
 * while that set holds at least one entry. The callback's foreground and background changes are
 * forwarded to each listener that is an OnForegroundChange, and those calls run on one
 * single-thread executor, so they happen off the lifecycle thread in the order they were queued.
 * The current activity is read from the same callback.
 */
package com.t4f.activity;

import android.app.Activity;
import android.app.Application;

import com.t4f.unity.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityLifecycle {
    private Map<Object, Listener> mListeners;
    private final Application mApplication;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public ActivityLifecycle(Activity activity) {
        // A null activity gives a null Application, so checkRegister later returns false and no
        // callback is ever registered.
        this(activity != null ? activity.getApplication() : null);
    }

    public ActivityLifecycle(Application application) {
        mApplication = application;
    }

    public ActivityLifecycle() {
        this(UnityPlayer.getCurrentActivity());
    }

    public Object put(final Listener listener) {
        return put(null, listener);
    }

    /**
     * With a null key the listener is its own key. The returned key is what remove needs, and
     * putting a second listener under an existing key replaces the first.
     */
    public Object put(Object key, final Listener listener) {
        if (listener != null) {
            Map<Object,Listener> map = mListeners;
            if (map == null) {
                map = new HashMap<>();
                mListeners = map;
            }
            synchronized (map) {
                if (key == null) {
                    key = listener;
                }
                map.put(key, listener);
                // checkRegister unregisters before registering, so repeated puts leave the
                // callback registered only once.
                checkRegister();
            }
        }
        return key;
    }

    public Listener remove(Object key) {
        Map<Object, Listener> map = null;
        if (key != null) {
            map = mListeners;
        }
        if (map != null) {
            synchronized (map) {
                Listener listener = map.remove(key);
                // Once the last listener is removed the map is dropped, so checkRegister
                // unregisters the callback; a later put starts a new map.
                if (map.size() <= 0) {
                    mListeners = null;
                    checkRegister();
                }
                return listener;
            }
        }
        return null;
    }

    private final ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        protected void onActivityBackgroundChange(final boolean isForeground, Activity activity) {
            super.onActivityBackgroundChange(isForeground, activity);
            Map<Object, Listener> listenerMap = mListeners;
            if (listenerMap != null) {
                synchronized (listenerMap) {
                    for (Listener listener : listenerMap.values()) {
                        if (listener instanceof OnForegroundChange) {
                            final OnForegroundChange onForegroundChange = (OnForegroundChange) listener;
                            // isForeground and activity are captured here because the listener
                            // runs later on the executor thread.
                            executor.execute(()->onForegroundChange.OnForegroundChanged(isForeground, activity));
                        }
                    }
                }
            }
        }
    };
    /**
     * Returns false only when there is no Application. It returns true otherwise, even when the
     * callback ends up unregistered because no listeners remain.
     */
    public boolean checkRegister() {
        Application application = mApplication;
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            Map<Object, Listener> listeners = mListeners;
            if (listeners != null && listeners.size() > 0) {
                application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            }
            return true;
        }
        return false;
    }

    public Activity getCurrentActivity() {
        return mActivityLifecycleCallbacks.getCurrentActivity();
    }
}
