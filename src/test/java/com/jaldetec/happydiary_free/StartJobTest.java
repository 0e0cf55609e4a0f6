/*
 * Checks a fresh install's launch: the launcher entry is InitPage, which with no lock shows the
 * splash and then opens the view saved in "FirstStart". launchAndWait does the shared part and
 * returns the intent of the activity the splash started, so each test can build and check its own
 * destination. The first-run test builds CalendarDiary from that intent and waits until its
 * counter reads 1/1, then checks the demo diary on disk and in the database.
 */
package com.jaldetec.happydiary_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: launcher, no-password gate, and the first run's demo diary in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    // Starts the launcher entry as the home screen does and lets its 1.5 s timer run.
    private Intent launchAndWait() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package manager's launch intent must point at InitPage, as the home screen would
        // start it.
        assertEquals(InitPage.class.getName(), launch.getComponent().getClassName());
        InitPage page = Robolectric.buildActivity(InitPage.class, launch).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_pswd).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pswd_group).getVisibility());

        // 1400 ms starts nothing and 200 ms more does, bracketing the splash delay between 1.4 and
        // 1.6 seconds.
        shadowMainLooper().idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowMainLooper().idleFor(Duration.ofMillis(200));
        assertTrue(page.isFinishing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheCalendarWithTodaysDemoDiary() {
        Intent next = launchAndWait();
        assertEquals(CalendarDiary.class.getName(), next.getComponent().getClassName());

        CalendarDiary calendar = Robolectric.buildActivity(CalendarDiary.class, next).setup().get();
        TextView count = (TextView) calendar.findViewById(R.id.diarynum);
        // Up to 500 rounds of looper idle plus a 10 ms sleep, about 5 s of real time, for
        // background work to post the count; the loop leaves as soon as the text reads 1/1.
        for (int i = 0; i < 500 && !"1/1".equals(count.getText().toString()); i++) {
            shadowMainLooper().idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }

        // The demo diary is named by today's key with the suffix "01", and its files live in a
        // folder of that name plus "~mp" under the current diary folder.
        String name = DiaryUtils.getTodayKey() + "01";
        String dir = DiaryUtils.currentDiaryDir;
        assertTrue(new File(dir + name + "~mp/index.html").isFile());
        assertTrue(new File(dir + name + "~mp/images/demo.png").isFile());
        // No demo_en entry may remain in the diary folder once the demo diary is in place.
        assertFalse(new File(dir + "demo_en").exists());
        Cursor c = DiaryUtils.getDiaryDatabase(calendar).findDiaryByName(name);
        assertEquals(app.getString(R.string.welcome_title), c.getString(c.getColumnIndex("DiaryTitle")));
        c.close();
        assertEquals("1/1", count.getText().toString());
        assertEquals(app.getString(R.string.welcome_title),
                ((TextView) calendar.findViewById(R.id.diarydate)).getText().toString());
    }

    @Test
    public void opensTheListWhenTheCalendarWasNotLastShown() {
        // Mode 0 is MODE_PRIVATE, the same "FirstStart" file the app reads.
        app.getSharedPreferences("FirstStart", 0).edit().putBoolean("ShowCalDiary", false).commit();

        assertEquals(Diary.class.getName(), launchAndWait().getComponent().getClassName());
    }
}
