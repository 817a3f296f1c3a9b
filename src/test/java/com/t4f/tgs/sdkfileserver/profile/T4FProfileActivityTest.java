/*
 * Plays the game's FetchProfile request end to end. The game activity asks for a profile image.
 * The profile screen's popup offers camera, album or cancel. Chosen images go through the crop
 * screen and back to the game as a code, a JSON answer and image bytes. Helpers build noisy
 * photos, serve them under media uris, and click popup and dialog buttons. They also answer
 * permission requests and run the crop screen, then feed its result back. Cases cover an album
 * pick with and without compression, requests that are rejected or cancelled, a camera denied
 * twice, and a camera photo written through the file provider.
 */
package com.t4f.tgs.sdkfileserver.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.minelor.woman.B1GameActivity;
import com.t4f.android.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T4FProfileActivityTest {
    /**
     * compressType 1 asks for the crop step. The tailor block asks for a circle of at most 51200
     * bytes, and authorities names the file provider used for camera output.
     */
    static final String CIRCLE = "{\"compressType\":1,\"mime\":\"image/jpeg\","
            + "\"authorities\":\"com.selritec.tp3gp2.fileprovider\",\"tailor\":{\"type\":\"circle\",\"size\":51200}}";
    /**
     * The received list's toString with one answer: code 1 and a JSON with an empty image_uri.
     */
    static final String SUCCESS = "[1 {\"type\":\"circle\",\"image_uri\":\"\"}]";
    final List<String> received = new ArrayList<>();
    byte[] bytes;

    @Before
    public void listen() {
        T4FProfileActivity.setProfileInterface((code, json, data) -> {
            received.add(code + " " + json);
            // A null data leaves bytes null, so a case can tell that no image came back.
            bytes = data == null ? null : data.getBytes();
        });
    }

    /** A noisy photo, as a camera or the album would hand it over. */
    static byte[] photo(int width, int height) {
        int[] pixels = new int[width * height];
        // A fixed seed gives the same photo on every run. Random noise also keeps the JPEG large,
        // so size limits are really tested.
        Random random = new Random(7);
        // ORing in 0xFF000000 makes every pixel fully opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** An album image as the media provider serves it. */
    static Uri albumImage(byte[] image) {
        // The supplier opens a fresh stream for each read, so the image can be read more than
        // once.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        return uri;
    }

    static void idle() {
        // Advances the main looper's clock as well as running what is queued, so tasks posted with
        // a delay of up to 700 ms run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The game's FetchProfile call, the screen it starts and, 700 ms on, a click in its popup. */
    static T4FProfileActivity fetch(String json, int button) {
        Activity game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        // FetchProfile gets UnityPlayer.currentActivity. The started intent is then read from the
        // game activity built just above, so both are the same activity here.
        T4FProfileActivity.FetchProfile(UnityPlayer.currentActivity, json);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Cleared so that a later fetch in the same case finds only its own started intent.
        shadowOf(game).clearNextStartedActivities();
        // Robolectric does not launch started activities, so the profile screen is built from the
        // recorded intent.
        T4FProfileActivity profile = Robolectric.buildActivity(T4FProfileActivity.class, started).setup().get();
        idle();
        // A button of 0 skips the click, for requests that fail before any popup.
        if (button != 0) {
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(button).performClick();
            idle();
        }
        return profile;
    }

    static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Checks the latest dialog's message and presses its positive button. */
    static void press(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message sits in the platform's android.R.id.message view of the dialog.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Denies the pending camera request as the system's permission screen would. */
    static void deny(Activity activity) {
        String[] camera = {Manifest.permission.CAMERA};
        // The pending permission request is taken from the activity's started-for-result queue. It
        // is answered with the permission names and a denied result for each.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
    }

    /** Runs the crop screen that profile started, presses OK and hands its result back. */
    static void crop(T4FProfileActivity profile) {
        // Expects the crop screen to be the next activity the profile screen started for a result.
        IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), started.intent.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started.intent).setup().get();
        clip.findViewById(R.id.bt_ok).performClick();
        // The crop screen's own result code and intent go back to the profile screen, as the
        // system would deliver them.
        shadowOf(profile).receiveResult(started.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
    }

    @Test
    public void albumPickIsCroppedAndReturnedAsJpeg() {
        // Granted up front so the album can open without a permission prompt.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        T4FProfileActivity profile = fetch(CIRCLE, R.id.btn_photo);
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The album's answer: a result intent whose data is the media uri of a 600 by 400 photo.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(albumImage(photo(600, 400))));
        crop(profile);
        assertEquals(SUCCESS, received.toString());
        // Puts the first two bytes together as one 16-bit number, which must be the JPEG start
        // marker 0xFFD8.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        // 51200 is the tailor size in CIRCLE.
        assertTrue(bytes.length <= 51200);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void withoutCompressionThePickedImageIsReturnedAsItIs() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With compressType 0, no crop screen is started, and the album's bytes are handed back
        // unchanged.
        T4FProfileActivity profile = fetch(CIRCLE.replace("\"compressType\":1", "\"compressType\":0"), R.id.btn_photo);
        byte[] image = photo(60, 40);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(albumImage(image)));
        assertEquals(SUCCESS, received.toString());
        assertArrayEquals(image, bytes);
        // Confirms that no crop screen was started.
        assertEquals(null, shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void badRequestsAreErrorsAndThePopupCancelIsACancel() {
        // A gif mime is refused before any popup, so no button is pressed.
        fetch(CIRCLE.replace("image/jpeg", "image/gif"), 0);
        // A png request without a tailor block fails its own check.
        fetch("{\"compressType\":1,\"mime\":\"image/png\"}", 0);
        // Unparseable JSON is reported with the JSONException's text.
        fetch("not json", 0);
        assertTrue(fetch(CIRCLE, R.id.btn_cancel).isFinishing());
        // The slashes appear as \/ because the JSON writer escapes "/".
        assertEquals("3 {\"err\":\"mime not image\\/jpeg or image\\/png\"}", received.get(0));
        assertEquals("3 {\"err\":\"not has tailor set\"}", received.get(1));
        assertTrue(received.get(2).startsWith("3 {\"err\":\"image process set error as: org.json.JSONException"));
        assertEquals("2 {\"reason\":\"user choose cancel\"}", received.get(3));
        // Exactly one answer per fetch, so none of the failed requests also reports a cancel.
        assertEquals(4, received.size());
    }

    @Test
    public void cameraDeniedTwiceLeadsToTheSettings() {
        // The camera permission is not granted, so choosing the camera first shows an explaining
        // dialog.
        T4FProfileActivity profile = fetch(CIRCLE, R.id.btn_camera);
        press("Taking a profile photo needs access to the camera.");
        // Android: after one denial the app may explain and ask again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        deny(profile);
        // After the first denial, with the rationale flag now set, the screen asks again.
        press("Without camera access no photo can be taken. Ask again?");
        deny(profile);
        // After the second denial it offers the settings, and pressing the button opens them and
        // ends the request as a cancel.
        press("Camera access is off. Turn it on in the settings to take a photo.");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(profile).getNextStartedActivity().getAction());
        // A single cancel answer for the whole exchange.
        assertEquals("[2 {\"reason\":\"user choose cancel\"}]", received.toString());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCropScreen() throws Exception {
        // With the permission granted, the camera intent starts at once, without a dialog.
        grant(Manifest.permission.CAMERA);
        T4FProfileActivity profile = fetch(CIRCLE, R.id.btn_camera);
        IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri uses the authority given in the request JSON.
        assertEquals("com.selritec.tp3gp2.fileprovider", output.getAuthority());
        byte[] image = photo(300, 200);
        // the camera app writes its photo through the uri it was given
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            out.write(image);
        }
        // Camera apps return no data when EXTRA_OUTPUT is given, so the photo is only at the
        // output uri.
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Peeked, not taken, so crop() can still take this intent from the queue.
        Intent clip = shadowOf(profile).peekNextStartedActivityForResult().intent;
        // The crop screen gets a file path holding the very bytes the camera wrote.
        assertArrayEquals(image, Files.readAllBytes(new File(clip.getData().getPath()).toPath()));
        crop(profile);
        assertEquals(SUCCESS, received.toString());
    }
}
