/*
 * Follows the launcher path through the app and prints what ends up on screen. The loop builds
 * each activity from the intent the previous one started, gives it three seconds of looper time so
 * timers fire, and stops once an activity starts nothing further. The last activity's view tree,
 * and any dialog still showing, are then walked depth-first, printing every visible non-empty
 * text.
 */
package com.jaldetec.happydiary_free;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app under Robolectric as the launcher does (README: "Start"): a mounted card with
 * free space, the manifest's MAIN/LAUNCHER activity, its timers run, each activity it starts
 * followed; then prints the activity in front and the texts its screen shows. Not part of the
 * test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the app's data folder above databases/, which the test host does not provide.
        new File(TestSupport.DB).getParentFile().getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers free space on the card so the app's storage checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, intent).setup().get();
            // 30 rounds of 100 ms give 3 s of looper time, past a 1.5 s splash; the short real
            // sleeps give work on other threads time to post its results.
            for (int i = 0; i < 30; i++) {
                shadowMainLooper().idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Null ends the loop, so the activity that started nothing is left in front.
            intent = shadowOf(front).getNextStartedActivity();
        }
        System.out.println("Activity in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so the walk returns without visiting
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
