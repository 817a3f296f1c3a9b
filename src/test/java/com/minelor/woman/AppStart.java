package com.minelor.woman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, not a test (the test command leaves it out): Robolectric plays the device, and
 * this does the launcher's part. It opens the launcher intent of the package, then each activity
 * that the one before started, and prints what each showed and where it went.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null && intent.getComponent() != null) {
            String name = intent.getComponent().getClassName();
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("[start] opened " + name);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("[start]   it shows a dialog: " + message.getText());
            } else {
                System.out.println("[start]   it shows no dialog");
            }
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("[start]   it " + (intent == null ? "started nothing" : "started " + intent)
                    + (activity.isFinishing() ? " and finished" : " and stays"));
        }
    }
}
