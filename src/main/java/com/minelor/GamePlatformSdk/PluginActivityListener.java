/*
 * Lets a plugin hear, through PluginActivityManager, that the game activity is being destroyed.
 */
package com.minelor.GamePlatformSdk;

public interface PluginActivityListener {
    void OnDestroy();
}
