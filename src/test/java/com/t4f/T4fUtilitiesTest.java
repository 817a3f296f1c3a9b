/*
 * Checks small helpers of the t4f package, one per test: ActivityLifecycle reporting foreground
 * changes and the current activity, UniqueId, the Json wrapper, the Unity and UI-thread helpers,
 * and UrlInterrupter's pass-through of a WebResourceRequest. A test sets up a B1GameActivity where
 * its helper needs a live activity or application.
 */
package com.t4f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.minelor.woman.B1GameActivity;
import com.t4f.activity.ActivityLifecycle;
import com.t4f.activity.OnForegroundChange;
import com.t4f.device.UniqueId;
import com.t4f.json.Json;
import com.t4f.sdkpay.paypal.UrlInterrupter;
import com.t4f.unity.UnityPlayer;
import com.t4f.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class T4fUtilitiesTest {
    @Test
    public void activityLifecycleTellsForegroundAndBackground() throws Exception {
        Robolectric.buildActivity(B1GameActivity.class).setup();
        ActivityLifecycle lifecycle = new ActivityLifecycle();
        // poll waits up to five seconds for each entry, so a late callback still counts and a
        // missing one shows as null.
        BlockingQueue<String> heard = new ArrayBlockingQueue<>(10);
        OnForegroundChange listener = (isForeground, activity) ->
                heard.add(isForeground + " " + activity.getClass().getSimpleName());
        // put returns the key, even when the listener is null.
        assertEquals("key", lifecycle.put("key", null));
        assertEquals("key", lifecycle.put("key", listener));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The first activity to resume reports foreground, together with that activity.
        assertEquals("true Activity", heard.poll(5, TimeUnit.SECONDS));
        assertSame(first.get(), lifecycle.getCurrentActivity());
        // Starting the second activity before stopping the first keeps the app in the foreground,
        // so no false event comes in between and the second becomes current.
        ActivityController<B1GameActivity> second = Robolectric.buildActivity(B1GameActivity.class).setup();
        first.pause().stop();
        assertSame(second.get(), lifecycle.getCurrentActivity());
        second.pause().stop();
        // Background is reported only when the last visible activity stops, together with that
        // activity.
        assertEquals("false B1GameActivity", heard.poll(5, TimeUnit.SECONDS));
        assertNull(lifecycle.getCurrentActivity());
        // remove hands back the listener once, then null.
        assertSame(listener, lifecycle.remove("key"));
        assertNull(lifecycle.remove("key"));
        Robolectric.buildActivity(Activity.class).setup();
        // With the key removed, a newly set up activity is not tracked as current.
        assertNull(lifecycle.getCurrentActivity());
    }

    @Test
    public void uniqueIdsComeFromTheDevice() {
        B1GameActivity game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        UniqueId ids = new UniqueId();
        String udid = ids.getUniqueID(game);
        // The unique id is 32 upper-case hex digits and stays the same across calls.
        assertTrue(udid.matches("[0-9A-F]{32}"));
        assertEquals(udid, ids.getUniqueID(game));
        // Changing the brand changes both the pseudo id and the unique id, so both depend on Build
        // values.
        ShadowBuild.setBrand("abcdefg");
        assertEquals('7', ids.getPesudoUniqueID().charAt(3));
        assertNotEquals(udid, ids.getUniqueID(game));
        assertNull(ids.getAndroidID(null));
    }

    @Test
    public void jsonParsesAndCopiesSafely() throws Exception {
        // Null, truncated and malformed text all give null instead of throwing.
        assertNull(Json.json(null));
        assertNull(Json.json("{"));
        assertNull(Json.json("{bad json"));
        assertEquals(1, Json.json("{\"a\":1}").getInt("a"));
        // putSafe and put chain on the same object; putting a null JSONObject adds nothing, which
        // leaves a, b and c.
        Json copy = new Json(new JSONObject("{\"a\":1,\"b\":\"x\"}")).putSafe("c", true).put((JSONObject) null);
        assertEquals("x", copy.getString("b"));
        assertTrue(copy.getBoolean("c"));
        assertEquals(3, copy.length());
        // A null key is ignored and the same object returned, while the static putSafe on a null
        // Json gives null.
        assertSame(copy, copy.putSafe(null, 1));
        assertNull(copy.putSafe((Json) null, "k", 1));
    }

    @Test
    public void unityActivityAndUiThread() throws Exception {
        B1GameActivity game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        assertSame(game, UnityPlayer.getCurrentActivity());
        assertSame(game.getApplication(), UnityPlayer.getApplication());
        // The test body runs on Robolectric's main thread, so it counts as the UI thread, and a
        // new thread does not.
        assertTrue(Utils.isUiThread());
        boolean[] onWorker = {true};
        Thread worker = new Thread(() -> onWorker[0] = Utils.isUiThread());
        worker.start();
        worker.join();
        assertFalse(onWorker[0]);
    }

    @Test
    public void urlInterrupterPassesThroughItsRequest() {
        // A null request makes every getter answer null or false.
        UrlInterrupter empty = new UrlInterrupter(null);
        assertNull(empty.getUrl());
        assertNull(empty.getMethod());
        assertNull(empty.getRequestHeaders());
        assertFalse(empty.isForMainFrame() || empty.isRedirect() || empty.hasGesture());
        Map<String, String> headers = Collections.singletonMap("Referer", "https://game.example");
        // Each getter passes on the wrapped request's value, and the headers map is the same
        // object.
        UrlInterrupter wrapped = new UrlInterrupter(new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://pay.example/ok"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "POST"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        });
        assertEquals("https://pay.example/ok", wrapped.getUrl().toString());
        assertEquals("POST", wrapped.getMethod());
        assertSame(headers, wrapped.getRequestHeaders());
        assertTrue(wrapped.isForMainFrame() && wrapped.isRedirect() && wrapped.hasGesture());
    }
}
