/*
 * Holds one process-wide list of plugin listeners. AddListener appends to the list, and OnDestroy,
 * called from B1GameActivity.onDestroy, calls each listener in the order it was added.
 */
package com.minelor.GamePlatformSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the game activity's lifecycle on to the plugins that asked for it.
 */
public class PluginActivityManager {
    private static PluginActivityManager _instance;
    private final List<PluginActivityListener> _listeners = new ArrayList<>();

    public static synchronized PluginActivityManager GetInstance() {
        if (_instance == null) {
            _instance = new PluginActivityManager();
        }
        return _instance;
    }

    /**
     * Null is ignored. A listener added twice is called twice.
     */
    public synchronized void AddListener(PluginActivityListener listener) {
        if (listener != null) {
            _listeners.add(listener);
        }
    }

    public void OnDestroy() {
        List<PluginActivityListener> listeners;
        synchronized (this) {
            // The list is copied under the lock and the listeners are called outside it. A
            // listener can therefore add another without a ConcurrentModificationException, but
            // the new listener is not called this time.
            listeners = new ArrayList<>(_listeners);
        }
        for (PluginActivityListener listener : listeners) {
            listener.OnDestroy();
        }
    }
}
