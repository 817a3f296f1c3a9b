/*
 * Checks that setting up B1GameActivity makes it the current game and Unity activity and marks a
 * first install, and that destroying it calls the listener registered with PluginActivityManager
 * once.
 */
package com.minelor.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minelor.GamePlatformSdk.PluginActivityManager;
import com.minelor.engine.utils.data.DataUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class B1GameActivityTest {
    @Test
    public void becomesTheGameActivityAndTellsPluginsOfItsEnd() {
        final int[] destroyed = {0};
        // Counts destroy notices; the listener is added before the activity exists.
        PluginActivityManager.GetInstance().AddListener(() -> destroyed[0]++);
        ActivityController<B1GameActivity> controller = Robolectric.buildActivity(B1GameActivity.class).setup();
        B1GameActivity game = controller.get();
        assertSame(game, B1GameActivity.gameActivity);
        assertSame(game, UnityPlayer.currentActivity);
        // A fresh Robolectric app has no saved data, so this run counts as a first install.
        assertTrue(DataUtils.isFirstInstall());

        controller.destroy();
        assertEquals(1, destroyed[0]);
    }
}
