/*
 * The Unity game activity. onCreate publishes it in the static gameActivity and loads the game
 * settings. onDestroy tells the plugins before teardown.
 */
package com.minelor.woman;

import android.os.Bundle;

import com.minelor.GamePlatformSdk.PluginActivityManager;
import com.minelor.engine.utils.data.DataUtils;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game screen. The helpers the game calls (DataUtils, CommonUtils) work on gameActivity.
 */
public class B1GameActivity extends UnityPlayerActivity {
    public static B1GameActivity gameActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before DataUtils.initGameSettings runs, so anything reached through
        // gameActivity already sees this activity.
        gameActivity = this;
        DataUtils.initGameSettings();
    }

    @Override
    protected void onDestroy() {
        // Plugins hear of the destroy before super.onDestroy runs.
        PluginActivityManager.GetInstance().OnDestroy();
        super.onDestroy();
    }
}
