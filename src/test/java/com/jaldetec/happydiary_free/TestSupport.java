/*
 * Brings the app's disk and static state back to that of a new install before each test. reset
 * closes and deletes the database, empties and recreates both external roots, resets DiaryUtils'
 * folder paths and dialog fields, and registers a mounted card with free space. slideFrom reads
 * where a ViewAnimator's in-animation starts, through reflection.
 */
package com.jaldetec.happydiary_free;

import android.os.Environment;
import android.view.View;
import android.widget.ViewAnimator;
import java.io.File;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Puts the app's on-disk and static state back to a fresh install on a device with a card. */
public final class TestSupport {

    /**
     * The grandparent of this path is the app's data folder that reset recreates.
     */
    public static final String DB = "/data/data/com.jaldetec.happydiary_free/databases/Diary.db";

    private TestSupport() {
    }

    /** Closes the database, deletes it and the diary folders, and resets DiaryUtils' statics. */
    public static void reset() {
        // Closed before the delete, so no open handle is left on the removed file.
        DiaryUtils.closeDiaryDatabase();
        new File(DB).delete();
        // The app's data folder, which a device makes at install.
        new File(DB).getParentFile().getParentFile().mkdirs();
        // DiaryUtils.externalRoot is fixed when the class loads, in the first test's storage.
        for (String root : new String[] {
                Environment.getExternalStorageDirectory().toString(), DiaryUtils.externalRoot}) {
            // Deleted and recreated, so each root exists but holds nothing.
            delete(new File(root));
            new File(root).mkdirs();
        }
        // The folders checkFirstInstall picks on this host, which has no /sdcard.
        DiaryUtils.diaryDirPath = DiaryUtils.diaryDirDefault;
        DiaryUtils.freeDiaryDirPath = DiaryUtils.freeDiaryDirDefault;
        DiaryUtils.currentDiaryDir = DiaryUtils.freeDiaryDirPath;
        DiaryUtils.currentDiaryName = null;
        DiaryUtils.messageDialogBuilder = null;
        DiaryUtils.infoDialogBuilder = null;
        DiaryUtils.freeVersionDialog = null;
        DiaryUtils.importPending = false;
        // A mounted card with free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Where a switcher's last slide came in from, in parent widths: 1 the right, -1 the left. */
    public static float slideFrom(View switcher) {
        // Reads a private field of the in-animation by reflection, so it works only for an
        // animation that has a field of this name.
        return ReflectionHelpers.getField(((ViewAnimator) switcher).getInAnimation(), "mFromXValue");
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which is then deleted directly; children go
        // first because a folder must be empty to be deleted, and failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
