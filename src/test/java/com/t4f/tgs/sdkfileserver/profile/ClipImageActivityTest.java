/*
 * Opens the crop screen directly from an intent carrying a crop type, an optional tailor config
 * and the image uri. It then presses OK or Cancel and checks the result the screen sets. The QQ
 * type shows the first clip layout and the WeChat type the second. On OK, the result is a file
 * whose bytes must start with the JPEG marker and fit the size limit: the default limit when no
 * config is given, otherwise the config's size. A missing image file makes OK answer an error code
 * with a message instead.
 */
package com.t4f.tgs.sdkfileserver.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.t4f.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageActivityTest {
    /**
     * config may be null, which leaves the screen to its default size limit.
     */
    static ClipImageActivity open(int type, ProfileTailorConfig config, Uri image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra("type", type).putExtra("tailor_config", config).setData(image);
        return Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
    }

    /** Presses OK and gives the JPEG written, checked against the size limit. */
    static byte[] ok(ClipImageActivity clip, long limit) throws Exception {
        clip.findViewById(R.id.bt_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The result intent carries a file uri, and the test reads the written file from its path.
        byte[] jpeg = Files.readAllBytes(new File(shadowOf(clip).getResultIntent().getData().getPath()).toPath());
        // 0xFF 0xD8 is the start-of-image marker that every JPEG file begins with.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // On failure the message shows the actual length against the limit, for example "61234 >
        // 20000".
        assertTrue(jpeg.length + " > " + limit, jpeg.length <= limit);
        return jpeg;
    }

    @Test
    public void circleAndRectangleCropsAreJpegsWithinTheLimit() throws Exception {
        // A 600 by 400 noisy photo, served under a media content uri by the helpers of the profile
        // test.
        Uri image = T4FProfileActivityTest.albumImage(T4FProfileActivityTest.photo(600, 400));
        ClipImageActivity circle = open(ClipImageActivity.TYPE_QQ, null, image);
        assertEquals(View.VISIBLE, circle.findViewById(R.id.clipViewLayout1).getVisibility());
        assertEquals(View.GONE, circle.findViewById(R.id.clipViewLayout2).getVisibility());
        // No config was passed, so the output must fit the class's default maximum size.
        ok(circle, ClipImageActivity.DEFAULT_MAX_IMAGE_SIZE);

        ProfileTailorConfig config = new ProfileTailorConfig();
        // A limit of 20000 bytes, well below what a 600 by 400 noisy JPEG takes at full quality,
        // so the screen must shrink or recompress its output.
        config.setSize(20000);
        ClipImageActivity rectangle = open(ClipImageActivity.TYPE_WECHAT, config, image);
        assertEquals(View.VISIBLE, rectangle.findViewById(R.id.clipViewLayout2).getVisibility());
        assertEquals(View.GONE, rectangle.findViewById(R.id.clipViewLayout1).getVisibility());
        ok(rectangle, 20000);
    }

    @Test
    public void cancelAndFailedClip() {
        Uri image = T4FProfileActivityTest.albumImage(T4FProfileActivityTest.photo(60, 40));
        ClipImageActivity cancelled = open(ClipImageActivity.TYPE_QQ, null, image);
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        // The file does not exist, so the bitmap cannot be made and OK answers the crop error code
        // with its message as an extra.
        ClipImageActivity failed = open(ClipImageActivity.TYPE_QQ, null, Uri.fromFile(new File("/no/such/photo.jpg")));
        failed.findViewById(R.id.bt_ok).performClick();
        assertEquals(ClipImageActivity.RESULT_ERROR_CROP_PHOTO, shadowOf(failed).getResultCode());
        assertEquals("zoomedCropBitmap == null",
                shadowOf(failed).getResultIntent().getStringExtra(ClipImageActivity.EXTRA_ERROR_CROP_PHOTO_KEY));
    }
}
