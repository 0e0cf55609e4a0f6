/*
 * Exercises the diary list screen under Robolectric against a diary folder and database that are
 * reset before each test. Each test seeds diaries through diary(), which makes the page folder and
 * a flagged row, then calls start(), which drives the main looper until the list adapter has been
 * built. Rows are read back by asking the adapter for fresh views, and database state is checked
 * by counting rows whose names share a prefix. The start-up sync task and the next-name rule are
 * also called directly, without the activity.
 */
package com.jaldetec.happydiary_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.database.DiaryDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The diary list: list, open, add, delete, back to the calendar, and the start-up sync. */
@RunWith(RobolectricTestRunner.class)
public class DiaryListJobsTest {

    /**
     * The ordering tests rely on OLD sorting before, and FUTURE after, any name built from today's
     * key, so newest-first order is known without fixing the clock.
     */
    private static final String OLD = "110010101";      // 1 Jan 2010
    private static final String FUTURE = "199123101";   // 31 Dec 2099
    /**
     * A diary name is a day key plus a two-digit number, so today + "01" is the first diary of
     * today and today + "99" the last one allowed.
     */
    private String today;
    private String dir;

    @Before
    public void setUp() {
        // reset runs first because today and dir are read from DiaryUtils afterwards, so they
        // follow the folder the reset leaves in place.
        TestSupport.reset();
        today = DiaryUtils.getTodayKey();
        dir = DiaryUtils.currentDiaryDir;
        // The baby form was dismissed for good, so the list shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("babyInfo", 0).edit()
                .putBoolean("Init Show", false).commit();
    }

    // A diary as the page writer leaves it: its "~mp" folder and a flagged row with title and media.
    private void diary(String name, String title, String mediaType, String mediaPath) throws Exception {
        // The folder is made before the row because the start-up sync drops rows that have no
        // folder, as the sync test shows.
        new File(dir + name + "~mp").mkdirs();
        DiaryDao dao = DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication());
        com.jaldetec.happydiary_free.database.DiaryEntry e = new com.jaldetec.happydiary_free.database.DiaryEntry();
        e.setDiaryName(name);
        e.setDiaryTitle(title);
        e.setMediaType(mediaType);
        e.setMediaPath(mediaPath);
        e.markFlagged();
        dao.insertDiary(e);
        DiaryUtils.closeDiaryDatabase();
    }

    private static ActivityController<Diary> start() {
        ActivityController<Diary> c = Robolectric.buildActivity(Diary.class).setup();
        waitForList(c.get());
        return c;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, which gives
     * loading about five seconds before failing. listAdapter stays null until the list is built.
     * The visible add button shows the list is on screen and not the baby form.
     */
    private static void waitForList(Diary d) {
        for (int i = 0; i < 500 && d.listAdapter == null; i++) {
            shadowMainLooper().idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        assertNotNull("list never loaded", d.listAdapter);
        assertEquals(View.VISIBLE, d.findViewById(R.id.add_diary).getVisibility());
    }

    private static View row(Diary d, int pos) {
        // Passing null as the convertView makes the adapter build a new view for that position, so
        // no laid-out ListView children are needed.
        return d.diaryList.getAdapter().getView(pos, null, d.diaryList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap thumbnail(View row) {
        // Assumes the row image holds a BitmapDrawable; a diary without media still has one, with
        // a null bitmap, which is what the old row's assertion checks.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private static String[] names(Diary d) {
        // Entry ids come back in list order, which is what the ordering assertions compare
        // against.
        String[] s = new String[d.diaryStore.getEntries().size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = d.diaryStore.getEntry(i).entryId;
        }
        return s;
    }

    private static int rows(String prefix) {
        // Matching by prefix means a day key counts all of that day's diaries, while a full name
        // counts just that one.
        Cursor c = DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).findDiariesByPrefix(prefix);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void listShowsDiariesNewestFirstWithDateTitleAndPicture() throws Exception {
        // A real PNG is written so the list has an image to decode for the imageview diary; the
        // recordview diary's audio file is never created, yet its row (row 0) must still get a
        // thumbnail.
        new File(dir + today + "01~mp/images").mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png",
                new File(dir + today + "01~mp/images/a.png"));
        diary(today + "01", "Today", "imageview", today + "01~mp/images/a.png");
        diary(OLD, "Old one", null, null);
        diary(FUTURE, "Later", "recordview", FUTURE + "~mp/audio/a.amr");

        Diary d = start().get();

        assertEquals(3, d.diaryList.getAdapter().getCount());
        assertEquals(FUTURE, names(d)[0]);
        assertEquals(today + "01", names(d)[1]);
        View old = row(d, 2);
        // The date header comes from the diary name alone; OLD has no media, so its thumbnail
        // bitmap is null.
        assertEquals("January 2010", text(old, R.id.mon_year));
        assertEquals("1", text(old, R.id.day));
        assertEquals("Fri", text(old, R.id.week));
        assertEquals("Old one", text(old, R.id.title));
        assertNull(thumbnail(old));
        assertEquals("Today", text(row(d, 1), R.id.title));
        assertNotNull(thumbnail(row(d, 1)));
        assertNotNull(thumbnail(row(d, 0)));
    }

    @Test
    public void tapOpensTheDiaryAndItsNewTitleShowsOnReturn() throws Exception {
        diary(OLD, "Before", null, null);
        Diary d = start().get();

        // Clicking a row opens the existing diary with start mode 2, while adding one uses mode 1;
        // the diary name travels in the "title" extra.
        row(d, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(FullDiary.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(51, opened.requestCode);
        assertEquals(OLD, opened.intent.getStringExtra("title"));
        assertEquals(2, opened.intent.getIntExtra("start mode", 0));

        // The title is changed in the database behind the activity before RESULT_OK is delivered,
        // so the row shows "After" only if the list reloads from the database on return.
        DiaryUtils.getDiaryDatabase(d).updateDiaryTitle(OLD, "After");
        shadowOf(d).receiveResult(opened.intent, Activity.RESULT_OK, null);
        shadowMainLooper().idle();
        assertEquals("After", text(row(d, 0), R.id.title));
    }

    @Test
    public void addInsertsTodaysNextDiaryInOrderAndOpensItForEditing() throws Exception {
        diary(FUTURE, "Later", null, null);
        diary(today + "01", "First today", null, null);
        diary(OLD, "Old", null, null);
        Diary d = start().get();

        // With FUTURE, today01 and OLD present, add names the new diary today02 and inserts it at
        // index 1, after FUTURE and before today01. Its row is written at once, so today's count
        // goes from 1 to 2.
        d.findViewById(R.id.add_diary).performClick();

        assertEquals(today + "02", names(d)[1]);
        assertEquals(4, d.diaryList.getAdapter().getCount());
        ShadowActivity.IntentForResult opened = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(FullDiary.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(today + "02", opened.intent.getStringExtra("title"));
        assertEquals(1, opened.intent.getIntExtra("start mode", 0));
        assertEquals(2, rows(today));
    }

    @Test
    public void addRefusesAtTheDailyLimitAndOnAFullCard() throws Exception {
        diary(today + "99", "Last", null, null);
        Diary d = start().get();

        // A day already holding 99 diaries is refused; clicking OK dismisses the limit dialog
        // before the second try.
        d.findViewById(R.id.add_diary).performClick();
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.diaries_limit_per_day), shadowOf(limit).getMessage().toString());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();

        // The external storage now reports 10 free blocks out of 100000. The day still holds 99
        // diaries, so the full-card message showing here means the space check comes before the
        // count check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        d.findViewById(R.id.add_diary).performClick();
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.sdcard_full), shadowOf(full).getMessage().toString());

        // Neither refusal starts an activity or adds a list row.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals(1, d.diaryList.getAdapter().getCount());
    }

    @Test
    public void longPressAsksThenDeletesTheDiaryItsFolderAndRows() throws Exception {
        diary(today + "01", "Keep", null, null);
        diary(OLD, "Drop", null, null);
        // The file makes the folder non-empty, so the delete has to remove its contents as well as
        // the folder.
        new FileWriter(dir + OLD + "~mp/index.html").append("<html/>").close();
        Diary d = start().get();

        row(d, 1).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm title names the diary's date in long form, day month year.
        assertEquals(d.getString(R.string.delete_alart, "1 January 2010"), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();

        assertEquals(1, d.diaryList.getAdapter().getCount());
        assertEquals(today + "01", names(d)[0]);
        assertFalse(new File(dir + OLD + "~mp").exists());
        // Deleting removes only the chosen diary's row; today's diary keeps its row.
        assertEquals(0, rows(OLD));
        assertEquals(1, rows(today));
    }

    @Test
    public void backOpensTheCalendarOnce() {
        Diary d = start().get();

        // Clicking back twice checks that only one calendar start is queued and that the list
        // finishes itself.
        d.findViewById(R.id.back).performClick();
        d.findViewById(R.id.back).performClick();

        assertEquals(CalendarDiary.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(d).getNextStartedActivity());
        assertTrue(d.isFinishing());
    }

    // openDiary stores the new row unflagged; the next start must keep it.
    @Test
    public void diaryWrittenInOneRunIsListedInTheNext() throws Exception {
        diary(OLD, "Old", null, null);
        ActivityController<Diary> first = start();
        // With only OLD present, add names the new diary today01; the lines below then do what the
        // page writer would.
        first.get().findViewById(R.id.add_diary).performClick();
        // What the page writer leaves: the page folder and the title.
        new File(dir + today + "01~mp").mkdirs();
        DiaryUtils.getDiaryDatabase(first.get()).updateDiaryTitle(today + "01", "Written");
        // The first activity is torn down fully, so the second start runs loading and the sync
        // again over the same folder and database.
        first.pause().stop().destroy();

        Diary second = start().get();

        assertEquals(2, second.diaryList.getAdapter().getCount());
        // today01 sorts before OLD, so row 0 shows the title written during the first run.
        assertEquals("Written", text(row(second, 0), R.id.title));
    }

    // Start-up sync: folders without a row get one, rows without a folder go, the rest stay.
    @Test
    public void startUpSyncAddsRowsForNewFoldersAndDropsRowsWithoutOne() throws Exception {
        diary(OLD, "Kept", null, null);
        diary(FUTURE, "Gone", null, null);
        // FUTURE keeps its row but loses its folder, while today01 and today02 get folders without
        // rows.
        new File(dir + FUTURE + "~mp").delete();
        new File(dir + today + "01~mp").mkdirs();
        new File(dir + today + "02~mp").mkdirs();
        new File(dir + "notes").mkdirs();

        // run() is called on the test thread, so the sync has finished before the assertions read
        // the database.
        new LoadDiariesTask(RuntimeEnvironment.getApplication(), null).run();

        assertEquals(0, rows(FUTURE));
        assertEquals(2, rows(today));
        Cursor c = DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).findDiaryByName(OLD);
        // getString is called without moving the cursor, so findDiaryByName returns it already on
        // the first row; the seeded title must survive the sync unchanged.
        assertEquals("Kept", c.getString(c.getColumnIndex("DiaryTitle")));
        c.close();
    }

    @Test
    public void nextFreeNameIsTheDaysHighestPlusOne() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Gaps are not filled: with 01 and 03 taken the next name is 04, the highest plus one.
        assertEquals(today + "01", DiaryUtils.nextDiaryName(app, today));
        diary(today + "01", null, null, null);
        diary(today + "03", null, null, null);
        assertEquals(today + "04", DiaryUtils.nextDiaryName(app, today));
    }

    @Test
    public void fullDiaryStartedWithoutATitleOpensAPage() throws Exception {
        diary(OLD, "Before", null, null);
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), FullDiary.class)
                .putExtra("start mode", 2);
        // Even with no "title" extra, mode 2 must leave the activity running with the view whose
        // id is 100 present.
        FullDiary f = Robolectric.buildActivity(FullDiary.class, i).setup().get();
        assertFalse(f.isFinishing());
        assertNotNull(f.findViewById(100));
    }
}
