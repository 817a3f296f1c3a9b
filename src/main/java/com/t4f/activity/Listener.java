package com.t4f.activity;

/**
 * Anything ActivityLifecycle holds; the kinds of event it hears are sub-interfaces.
 */
public interface Listener {
}
