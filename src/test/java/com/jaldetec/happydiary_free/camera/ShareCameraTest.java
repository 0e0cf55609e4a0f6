/*
 * Robolectric tests for four pieces: the share chooser shown by ShareActivity, the delayed release
 * of the camera by CameraHolder, the camera id and picture-size helpers in CameraSettings, and the
 * way SplitEditor divides preference keys between two stores. Each test starts from
 * TestSupport.reset() and the Robolectric application. The share tests find the dialog through
 * ShadowAlertDialog after idling the main looper. The holder test moves time forward on the
 * holder's own looper so it can cross the release delay.
 */
package com.jaldetec.happydiary_free.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;
import com.jaldetec.happydiary_free.paper.ShareActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sharing to a website, and the camera helpers. */
@RunWith(RobolectricTestRunner.class)
// CameraHolder times its hold with System.currentTimeMillis, which then follows the test clock.
@Config(instrumentedPackages = "com.jaldetec.happydiary_free.camera")
public class ShareCameraTest {

    /**
     * Application context, set again before each test and used to open the SharedPreferences
     * files.
     */
    private Context app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ListView shareList() {
        // Idling first runs the work the activity has posted, so its chooser is the latest dialog
        // when it is looked up.
        ShadowLooper.idleMainLooper();
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_list);
    }

    @Test
    public void sharePicksASiteAndOpensItWithTheShareText() {
        ShareActivity activity = Robolectric.setupActivity(ShareActivity.class);
        ListView list = shareList();
        // The list has two sites and Facebook is at index 1, so the click on position 0 below
        // picks the other site, which opens twitter.com.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Facebook", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.list_item_text_id)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("twitter.com", intent.getData().getHost());
        // The site link carries the app's share message in its text query parameter, and picking a
        // site also finishes the activity.
        assertEquals(activity.getString(R.string.share_msg_google_free), intent.getData().getQueryParameter("text"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareEndsOnCancelAndOnBack() {
        ShareActivity activity = Robolectric.setupActivity(ShareActivity.class);
        shareList();
        // Cancel path: the negative button finishes the activity once the looper has run the
        // click's effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(ShareActivity.class);
        shareList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back path, on a new activity: the back key dismisses the dialog and also finishes the
        // activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraHolderKeepsTheCameraAMomentAfterUseThenFreesIt() throws Exception {
        CameraHolder holder = CameraHolder.getInstance();
        // Without keepAlive, stopPreview releases the camera at once.
        Camera camera = holder.openCamera(0);
        holder.stopPreview();
        assertTrue(shadowOf(camera).isReleased());

        camera = holder.openCamera(0);
        // With keepAlive before stopPreview, the camera stays open after the stop.
        holder.keepAlive();
        holder.stopPreview();
        assertFalse(shadowOf(camera).isReleased());
        // While the kept camera is held, tryOpenCamera releases it and returns a new one; a second
        // try while that one is open returns null.
        Camera again = holder.tryOpenCamera(0);
        assertNotSame(camera, again);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(holder.tryOpenCamera(0));

        holder.keepAlive();
        holder.stopPreview();
        Looper looper = null;
        // The delayed release runs on the holder's own thread, named "CameraHolder", so its looper
        // is found by that name and time is moved forward there rather than on the main looper.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().getName().equals("CameraHolder")) {
                looper = l;
            }
        }
        // The camera is still open after 2000 ms and released after 3500 ms in total, so the hold
        // delay falls between the two.
        shadowOf(looper).idleFor(Duration.ofMillis(2000));
        assertFalse(shadowOf(again).isReleased());
        shadowOf(looper).idleFor(Duration.ofMillis(1500));
        assertTrue(shadowOf(again).isReleased());
    }

    @Test
    public void cameraSettingsReadTheIdAndApplyOnlySupportedSizes() {
        SharedPreferences prefs = app.getSharedPreferences("camera", Context.MODE_PRIVATE);
        // With no stored key the id is 0, and the stored string "1" is read as 1.
        assertEquals(0, CameraSettings.getCameraId(prefs));
        prefs.edit().putString("pref_camera_id_key", "1").commit();
        assertEquals(1, CameraSettings.getCameraId(prefs));

        Camera.Parameters params = Camera.open().getParameters();
        // Setting the raw value list makes getSupportedPictureSizes return exactly 640x480 and
        // 320x240.
        params.set("picture-size-values", "640x480,320x240");
        params.setPictureSize(320, 240);
        // A size not in the list and a string without an "x" both return false and leave 320x240
        // in place.
        assertFalse(CameraSettings.applyPictureSize("800x600", params.getSupportedPictureSizes(), params));
        assertFalse(CameraSettings.applyPictureSize("800", params.getSupportedPictureSizes(), params));
        assertEquals(320, params.getPictureSize().width);
        assertTrue(CameraSettings.applyPictureSize("640x480", params.getSupportedPictureSizes(), params));
        assertEquals(640, params.getPictureSize().width);
        assertEquals(480, params.getPictureSize().height);
    }

    @Test
    public void splitEditorWritesEachKeyToItsOwnFileAndClearsBoth() {
        SharedPreferences primary = app.getSharedPreferences("global", Context.MODE_PRIVATE);
        SharedPreferences secondary = app.getSharedPreferences("local", Context.MODE_PRIVATE);
        PreferenceStore store = new PreferenceStore(primary, secondary);

        // Each key lands in one file only: the camera id goes to the primary store, while the
        // picture size and the unrelated int go to the secondary one.
        assertTrue(new SplitEditor(store).putString("pref_camera_id_key", "1")
                .putString("pref_camera_picturesize_key", "640x480").putInt("count", 2).commit());
        assertEquals("1", primary.getString("pref_camera_id_key", null));
        assertFalse(secondary.contains("pref_camera_id_key"));
        assertEquals("640x480", secondary.getString("pref_camera_picturesize_key", null));
        assertEquals(2, secondary.getInt("count", 0));
        assertFalse(primary.contains("count"));

        // clear() followed by commit empties both stores.
        new SplitEditor(store).clear().commit();
        assertTrue(primary.getAll().isEmpty());
        assertTrue(secondary.getAll().isEmpty());
    }
}
