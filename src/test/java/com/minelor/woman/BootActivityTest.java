/*
 * Checks the start path of BootActivity. With no main OBB it starts B1GameActivity and finishes.
 * With an OBB it cannot read, it first shows a tip and asks for storage permission when the tip is
 * confirmed; it then either starts the game or shows an exit tip that offers the settings. The
 * helpers fake an unreadable OBB and answer the permission request the way the system screen
 * returns its result, so the whole flow runs on Robolectric's main looper.
 */
package com.minelor.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {
    /** The main OBB as a folder: it exists, and opening it as a file fails as an unreadable one does. */
    static void makeUnreadableObb() {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.selritec.tp3gp2/main.1121.com.selritec.tp3gp2.obb");
        // mkdirs answers false if the folder already exists, so each test needs fresh external
        // storage.
        assertTrue(obb.mkdirs());
    }

    /** Answers the pending permission request as the system's permission screen would. */
    static void answerPermission(Activity activity, boolean granted) {
        // Idling first lets the activity's pending request actually start the permission activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Names and results go in matching order, the same layout the platform's permission result
        // uses; only READ_EXTERNAL_STORAGE is answered.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        // Idling again runs the callbacks and dialogs that the answer sets off.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutObbStartsTheGameAndFinishes() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        Intent next = shadowOf(boot).getNextStartedActivity();
        // With no OBB the game starts at once and no dialog is shown.
        assertEquals(B1GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(boot.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The de qualifier selects German resources, so the asserted texts check the localized
     * strings.
     */
    @Test
    @Config(qualifiers = "de")
    public void unreadableObbAsksForStorageAndDenialShowsTheExitTip() {
        makeUnreadableObb();
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Das Spiel braucht Zugriff auf den Speicher, um seine Daten zu lesen.", message(tip));
        // Nothing is started until the tip is answered.
        assertNull(shadowOf(boot).getNextStartedActivity());

        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPermission(boot, false);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ohne Zugriff auf den Speicher kann das Spiel nicht starten und wird beendet.", message(exit));
        assertEquals("Einstellungen", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The permission request is the only activity started, so denial does not start the game.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(boot).getNextStartedActivity().getAction());
        assertNull(shadowOf(boot).getNextStartedActivity());
    }

    @Test
    public void grantedStorageStartsTheGame() {
        makeUnreadableObb();
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPermission(boot, true);
        // Granting starts the game and finishes the boot activity, as in the case with no OBB.
        assertEquals(B1GameActivity.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }
}
