/*
 * Robolectric tests that drive CalendarDiary on a 480x800 dp screen: they seed diary pages and
 * database rows, start the activity, then tap cells, swipe, press the arrows and buttons, and
 * check the month label, the shown diary name, its title and N/M counter, and each cell's
 * background drawable. Every test starts from TestSupport.reset(). start() sets the activity up
 * and drains the main looper, and awaitGrid polls for the first-start grid because a background
 * thread draws it later. Helpers such as cell, bg, swipe and tapPaper turn adapter positions and
 * view geometry into what a user would see or touch.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jaldetec.happydiary_free.calendar.CalendarSwitcher;
import com.jaldetec.happydiary_free.calendar.MonthView;
import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.paper.ImageHold;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The calendar screen: month grid, days, stepping, opening and creating diaries, list switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CalendarJobsTest {

    /**
     * Indexed by month value minus one; monthLabel adds a space and the year, so month value 3
     * reads MONTHS[2], "March".
     */
    private static final String[] MONTHS = {"January", "February", "March", "April", "May",
        "June", "July", "August", "September", "October", "November", "December"};

    private LocalDate today;
    private ActivityController<CalendarDiary> controller;
    private CalendarDiary cal;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The folders checkFirstInstall picks when there is no /sdcard, whatever the host has.
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0 and LocalDate counts months from 1, hence the + 1.
        today = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String key(LocalDate d) {
        // formatDateKey takes day, month, year in that order; the tests append a two-digit
        // sequence such as "01" to make a diary name.
        return DiaryUtils.formatDateKey(d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }

    /** A saved page and its row, as the editor leaves them; the database is opened here. */
    private static void seed(String name, String title) throws IOException {
        // Each page lives in a folder named after the diary plus "~mp" under
        // DiaryUtils.currentDiaryDir, holding an index.html with a UserTitle paragraph and one
        // positioned editview paragraph.
        File dir = new File(DiaryUtils.currentDiaryDir + name + "~mp");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "index.html"))) {
            w.write("<html><body><p class=\"UserTitle\">" + title + "</p>"
                    + "<p class=\"editview\" id=\"1\" style=\"left:0px;top:10px\">text</p></body></html>");
        }
        DiaryEntry e = new DiaryEntry();
        e.setDiaryName(name);
        e.setDiaryTitle(title);
        e.markFlagged();
        DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).insertDiary(e);
    }

    private CalendarDiary start() {
        controller = Robolectric.buildActivity(CalendarDiary.class).setup();
        cal = controller.get();
        // Idling runs the messages posted during setup before any test reads the views.
        shadowMainLooper().idle();
        return cal;
    }

    /** First start: waits for the sync thread's message 1, which draws the grid. */
    private void awaitGrid() throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds, and idles the looper each
        // round so the posted message can be handled; on timeout it returns quietly and the test's
        // own assertion fails.
        for (int i = 0; i < 200 && grid() == null; i++) {
            Thread.sleep(25);
            shadowMainLooper().idle();
        }
    }

    private String text(int id) {
        return ((TextView) cal.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return cal.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private GridView grid() {
        ViewSwitcher sw = (ViewSwitcher) cal.findViewById(R.id.calswitcher).findViewById(R.id.switcher);
        ViewGroup current = (ViewGroup) sw.getCurrentView();
        // An empty current child of the ViewSwitcher means no month grid has been inflated yet,
        // which awaitGrid reads as null.
        return current.getChildCount() == 0 ? null : (GridView) current.findViewById(R.id.gridview);
    }

    /** The cell of a day of the shown month, as the grid's adapter makes it. */
    private TextView cell(int day) {
        GridView g = grid();
        int first = 0;
        // Leading cells belong to the previous month, so the first adapter item equal to "1" marks
        // day 1, and day d sits at that position plus d - 1. With three leading cells, for
        // example, day 15 is at 3 + 14 = 17.
        while (!"1".equals(g.getAdapter().getItem(first))) {
            first++;
        }
        return (TextView) g.getAdapter().getView(first + day - 1, null, g);
    }

    private static int bg(View v) {
        // 0 stands for no background; otherwise this is the drawable resource id the shadow
        // recorded, compared with R.drawable values.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event is sent through the activity with equal down and event times and meta state
        // 0, so the activity's own touch handling sees it.
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger going left over the grid (next month), or right (previous month). */
    private void swipe(boolean toNext) {
        View sw = cal.findViewById(R.id.calswitcher);
        int y = sw.getTop() + sw.getHeight() / 2;
        // A 300-pixel horizontal drag at the vertical middle of calswitcher: x goes from 400 to
        // 100 for the next month, or from 100 to 400 for the previous one.
        int from = toNext ? 400 : 100;
        int to = toNext ? 100 : 400;
        touch(MotionEvent.ACTION_DOWN, from, y);
        touch(MotionEvent.ACTION_MOVE, to, y);
        touch(MotionEvent.ACTION_UP, to, y);
        shadowMainLooper().idle();
    }

    private void tapPaper() {
        View below = cal.findViewById(R.id.diarybelow);
        // Aims 40 pixels below the date title's height and 200 pixels past the left padding of
        // diarybelow, so the touch falls inside the preview rather than on its title row.
        int y = below.getTop() + cal.findViewById(R.id.datetitle).getHeight() + 40;
        int x = below.getLeft() + below.getPaddingLeft() + 200;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // No MOVE comes between DOWN and UP, so this counts as a tap, not a swipe.
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void click(int id) {
        cal.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    private String shownDiary() {
        return cal.paperSwitcher.getDiaryName();
    }

    private String monthLabel(LocalDate d) {
        return MONTHS[d.getMonthValue() - 1] + " " + d.getYear();
    }

    @Test
    public void firstStartShowsMonthGridAndTodaysDemoDiary() throws Exception {
        start();
        awaitGrid();
        assertNotNull(grid());
        assertEquals(monthLabel(today), text(R.id.year));
        // On first start the demo diary takes today's key plus "01".
        String demo = key(today) + "01";
        assertEquals(demo, shownDiary());
        assertEquals("Welcome to Happy Diary", text(R.id.diarydate));
        assertEquals("1/1", text(R.id.diarynum));
        TextView todayCell = cell(today.getDayOfMonth());
        // Today's cell is expected in this colour, bold, and with hasdiary_hl because the demo
        // diary is on it.
        assertEquals(0xFFE7387B, todayCell.getCurrentTextColor());
        assertEquals(Typeface.DEFAULT_BOLD, todayCell.getTypeface());
        assertEquals(R.drawable.hasdiary_hl, bg(todayCell));
        // First start is expected to store ShowCalDiary true; the list-switch test checks that it
        // flips.
        assertTrue(cal.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).getBoolean("ShowCalDiary", false));
    }

    @Test
    public void startShowsTodaysNewestDiaryAsNOfTotal() throws Exception {
        seed(key(today) + "01", "Morning");
        seed(key(today) + "02", "Evening");
        start();
        // With two diaries today the newer sequence, 02, is shown as 2/2, so only the left arrow
        // is visible.
        assertEquals(key(today) + "02", shownDiary());
        assertEquals("Evening", text(R.id.diarydate));
        assertEquals("2/2", text(R.id.diarynum));
        assertTrue(shown(R.id.leftdiary));
        assertFalse(shown(R.id.rightdiary));
    }

    @Test
    public void startWithNoDiaryTodayShowsNoDiaryAndAnEmptyPage() throws Exception {
        seed(key(today.minusDays(1)) + "01", "Yesterday");
        start();
        // An empty day still gets a name, today's key plus 01, and its cell shows diary_hl rather
        // than hasdiary_hl.
        assertEquals(key(today) + "01", shownDiary());
        assertEquals("No diary on this day", text(R.id.diarydate));
        assertFalse(shown(R.id.diarynum));
        assertEquals(R.drawable.diary_hl, bg(cell(today.getDayOfMonth())));
    }

    @Test
    public void swipesTurnMonthsAndWrapTheYear() throws Exception {
        LocalDate jan1 = LocalDate.of(today.getYear() + 1, 1, 1);
        seed(key(jan1) + "01", "First");
        seed(key(jan1) + "02", "Second");
        start();
        // One swipe for each month from the current one through December: starting in March that
        // is 10 swipes (3 to 12), the last landing on January of the next year.
        for (int i = today.getMonthValue(); i <= 12; i++) {
            swipe(true);
        }
        assertEquals(monthLabel(jan1), text(R.id.year));
        // CalendarSwitcher's selected month and year are read statically from the class.
        assertEquals(1, CalendarSwitcher.getSelectedMonth());
        // The grid slides with the finger: the next month comes in from the right.
        assertEquals(1f, TestSupport.slideFrom(cal.findViewById(R.id.switcher)), 0f);
        // Another month selects day 1, its first-written diary first.
        assertEquals(key(jan1) + "01", shownDiary());
        assertEquals("First", text(R.id.diarydate));
        assertEquals("1/2", text(R.id.diarynum));
        assertEquals(R.drawable.hasdiary_hl, bg(cell(1)));
        swipe(false);
        // Going back, the new month is expected to enter from the left (-1), and the year to step
        // back with December.
        assertEquals(-1f, TestSupport.slideFrom(cal.findViewById(R.id.switcher)), 0f);
        assertEquals("December " + today.getYear(), text(R.id.year));
        assertEquals(12, CalendarSwitcher.getSelectedMonth());
        assertEquals(today.getYear(), CalendarSwitcher.getSelectedYear());
    }

    @Test
    public void pickingADayShowsItsDiariesOrNoDiary() throws Exception {
        // Both days avoid today and each other: other is day 1, or 2 when today is the 1st; empty
        // is day 3, or 4 when today is the 3rd.
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        LocalDate empty = today.withDayOfMonth(today.getDayOfMonth() == 3 ? 4 : 3);
        seed(key(other) + "01", "One");
        seed(key(other) + "02", "Two");
        start();
        // Before selection a day with diaries shows hasdiary; after the click it shows hasdiary_hl
        // and its first diary, 01, as 1/2.
        assertEquals(R.drawable.hasdiary, bg(cell(other.getDayOfMonth())));
        cell(other.getDayOfMonth()).performClick();
        assertEquals(key(other) + "01", shownDiary());
        assertEquals("One", text(R.id.diarydate));
        assertEquals("1/2", text(R.id.diarynum));
        assertEquals(R.drawable.hasdiary_hl, bg(cell(other.getDayOfMonth())));
        cell(empty.getDayOfMonth()).performClick();
        assertEquals("No diary on this day", text(R.id.diarydate));
        assertFalse(shown(R.id.diarynum));
        assertEquals(key(empty) + "01", shownDiary());
        assertEquals(R.drawable.diary_hl, bg(cell(empty.getDayOfMonth())));
        // Selecting another day removes the highlight from the previous one.
        assertEquals(R.drawable.hasdiary, bg(cell(other.getDayOfMonth())));
    }

    @Test
    public void aCellOfTheNextMonthTurnsTheGridThere() throws Exception {
        start();
        for (int i = today.getMonthValue(); i <= 12; i++) {
            swipe(true);
        }
        // January has 31 days, so its grid always ends with days of February.
        GridView g = grid();
        // The last adapter position is a trailing cell of the next month, drawn with other_mon;
        // clicking it is expected to turn the grid to February and highlight the same day number
        // there.
        int last = g.getAdapter().getCount() - 1;
        TextView febCell = (TextView) g.getAdapter().getView(last, null, g);
        assertEquals(R.drawable.other_mon, bg(febCell));
        febCell.performClick();
        assertEquals("February " + (today.getYear() + 1), text(R.id.year));
        assertEquals(2, CalendarSwitcher.getSelectedMonth());
        assertEquals(R.drawable.diary_hl, bg(cell(Integer.parseInt(febCell.getText().toString()))));
    }

    @Test
    public void arrowsStepThroughDiariesAndTheGridFollowsTheDay() throws Exception {
        // 40 days back is always in an earlier month, since no month has more than 31 days, so
        // stepping left to it must also turn the grid.
        LocalDate older = today.minusDays(40);
        seed(key(older) + "01", "Older");
        seed(key(today) + "01", "Morning");
        seed(key(today) + "02", "Evening");
        start();
        click(R.id.leftdiary);
        assertEquals(key(today) + "01", shownDiary());
        assertEquals("Morning", text(R.id.diarydate));
        assertEquals("1/2", text(R.id.diarynum));
        assertTrue(shown(R.id.rightdiary));
        click(R.id.leftdiary);
        assertEquals(key(older) + "01", shownDiary());
        assertEquals("Older", text(R.id.diarydate));
        assertEquals("1/1", text(R.id.diarynum));
        assertEquals(monthLabel(older), text(R.id.year));
        assertEquals(older.getMonthValue(), CalendarSwitcher.getSelectedMonth());
        assertEquals(R.drawable.hasdiary_hl, bg(cell(older.getDayOfMonth())));
        // No older diary exists, so the left arrow hides; two right steps then go through today's
        // 01 to 02 and hide the right arrow.
        assertFalse(shown(R.id.leftdiary));
        click(R.id.rightdiary);
        click(R.id.rightdiary);
        assertEquals(key(today) + "02", shownDiary());
        assertEquals("2/2", text(R.id.diarynum));
        assertEquals(monthLabel(today), text(R.id.year));
        assertFalse(shown(R.id.rightdiary));
    }

    @Test
    public void fromAnEmptyDayTheArrowsShowTheNearestDiaries() throws Exception {
        seed(key(today.withDayOfMonth(2)) + "01", "Before");
        seed(key(today.withDayOfMonth(28)) + "01", "After");
        start();
        // Day 15 lies between the seeded days 2 and 28, so both arrows are expected to appear and
        // lead to the nearest diary on each side.
        cell(15).performClick();
        assertTrue(shown(R.id.leftdiary));
        assertTrue(shown(R.id.rightdiary));
        click(R.id.leftdiary);
        assertEquals("Before", text(R.id.diarydate));
        cell(15).performClick();
        click(R.id.rightdiary);
        assertEquals("After", text(R.id.diarydate));
    }

    @Test
    public void tappingThePreviewOpensTheDiaryAndTheCalendarShowsItOnReturn() throws Exception {
        LocalDate may31 = LocalDate.of(2024, 5, 31);
        seed(key(may31) + "02", "Last of May");
        seed(key(today) + "01", "Today");
        start();
        tapPaper();
        IntentForResult opened = shadowOf(cal).getNextStartedActivityForResult();
        assertEquals(FullDiary.class.getName(), opened.intent.getComponent().getClassName());
        // Opening an existing diary is expected with request code 51 and start mode 2, the title
        // extra carrying the diary name.
        assertEquals(51, opened.requestCode);
        assertEquals(key(today) + "01", opened.intent.getStringExtra("title"));
        assertEquals(2, opened.intent.getIntExtra("start mode", 0));
        // The editor went to another diary before coming back.
        DiaryUtils.setCurrentDiaryName("124053102");
        // On return the calendar is expected to show whatever name DiaryUtils now holds as
        // current, and to turn the grid to that diary's month.
        shadowOf(cal).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        shadowMainLooper().idle();
        assertEquals("124053102", shownDiary());
        assertEquals("Last of May", text(R.id.diarydate));
        assertEquals("1/1", text(R.id.diarynum));
        assertEquals("May 2024", text(R.id.year));
        assertEquals(5, CalendarSwitcher.getSelectedMonth());
        assertEquals(2024, CalendarSwitcher.getSelectedYear());
        assertEquals(R.drawable.hasdiary_hl, bg(cell(31)));
    }

    @Test
    public void tappingThePreviewOfAnEmptyDayCreatesADiaryInEditMode() throws Exception {
        LocalDate empty = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        start();
        cell(empty.getDayOfMonth()).performClick();
        tapPaper();
        Intent opened = shadowOf(cal).getNextStartedActivity();
        String name = key(empty) + "01";
        assertEquals(name, opened.getStringExtra("title"));
        assertEquals(1, opened.getIntExtra("start mode", 0));
        // The new row is expected in the database before the editor returns, and the editor is
        // started with start mode 1.
        assertEquals(1, DiaryUtils.getDiaryDatabase(cal).findDiaryByName(name).getCount());
        // A second tap before the editor returns opens nothing.
        tapPaper();
        assertNull(shadowOf(cal).getNextStartedActivity());
        shadowOf(cal).receiveResult(opened, Activity.RESULT_OK, new Intent());
        shadowMainLooper().idle();
        // After the result the created diary is the one shown, and its day turns hasdiary_hl.
        assertEquals(name, shownDiary());
        assertEquals("1/1", text(R.id.diarynum));
        assertEquals(R.drawable.hasdiary_hl, bg(cell(empty.getDayOfMonth())));
    }

    @Test
    public void aReturnedNameTheEditorMovedOffItsDayShowsNoDiary() throws Exception {
        seed(key(today) + "01", "Stays");
        start();
        click(R.id.newdiary);
        Intent opened = shadowOf(cal).getNextStartedActivity();
        // The editor moved the new diary to 31 May 2024 and came back with its old name.
        DiaryUtils.getDiaryDatabase(cal).renameDiary(key(today) + "02", "124053101");
        // The returned name no longer matches any row, so the day is expected to show as empty
        // while the grid stays on today's month.
        shadowOf(cal).receiveResult(opened, Activity.RESULT_OK, new Intent());
        shadowMainLooper().idle();
        assertEquals("No diary on this day", text(R.id.diarydate));
        assertFalse(shown(R.id.diarynum));
        assertEquals(monthLabel(today), text(R.id.year));
    }

    @Test
    public void newDiaryOpensTodaysNextNameInEditMode() throws Exception {
        seed(key(today) + "01", "Morning");
        start();
        click(R.id.newdiary);
        Intent opened = shadowOf(cal).getNextStartedActivity();
        assertEquals(FullDiary.class.getName(), opened.getComponent().getClassName());
        // The next name is today's highest sequence plus one: 01 exists, so 02.
        assertEquals(key(today) + "02", opened.getStringExtra("title"));
        assertEquals(1, opened.getIntExtra("start mode", 0));
    }

    @Test
    public void newDiaryIsRefusedWhenTheCardIsFullMissingOrTheDayHas99() throws Exception {
        // Sequence 99 on today makes New diary refuse before the storage checks below come into
        // play.
        seed(key(today) + "99", "Last");
        start();
        click(R.id.newdiary);
        assertNull(shadowOf(cal).getNextStartedActivity());
        assertEquals(cal.getString(R.string.diaries_limit_per_day), message());
        // The arguments are 100 blocks in total, 10 free and 10 available, which is reported as a
        // full card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        click(R.id.newdiary);
        assertEquals(cal.getString(R.string.sdcard_full), message());
        // An unmounted card is refused too; none of the three refusals starts an activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(R.id.newdiary);
        // The calendar stays, so the message promises no close.
        assertEquals("The SD card is not available.", message());
        assertNull(shadowOf(cal).getNextStartedActivity());
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String m = shadowOf(dialog).getMessage().toString();
        // Pressing the positive button dismisses the dialog, so the next click's dialog becomes
        // the latest one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        return m;
    }

    @Test
    public void switchingToTheListAndBackFollowsShowCalDiary() throws Exception {
        seed(key(today) + "01", "Morning");
        start();
        // Two taps on showtype are expected to start only one list activity, with the calendar
        // finishing.
        click(R.id.showtype);
        click(R.id.showtype);
        Intent list = shadowOf(cal).getNextStartedActivity();
        assertEquals(Diary.class.getName(), list.getComponent().getClassName());
        assertNull(shadowOf(cal).getNextStartedActivity());
        assertTrue(cal.isFinishing());
        controller.pause().stop().destroy();
        ActivityController<Diary> listController = Robolectric.buildActivity(Diary.class, list).setup();
        Diary diary = listController.get();
        // Waits up to about five seconds for the list's adapter, which is filled after a
        // background load.
        for (int i = 0; i < 200 && diary.listAdapter == null; i++) {
            Thread.sleep(25);
            shadowMainLooper().idle();
        }
        Context app = RuntimeEnvironment.getApplication();
        // While the list is shown, ShowCalDiary is expected to be false; Back restarts
        // CalendarDiary, which sets it true again.
        assertFalse(app.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).getBoolean("ShowCalDiary", true));
        diary.findViewById(R.id.back).performClick();
        Intent back = shadowOf(diary).getNextStartedActivity();
        listController.pause().stop().destroy();
        assertEquals(CalendarDiary.class.getName(), back.getComponent().getClassName());
        controller = Robolectric.buildActivity(CalendarDiary.class, back).setup();
        cal = controller.get();
        awaitGrid();
        assertTrue(app.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).getBoolean("ShowCalDiary", false));
        assertEquals("Morning", text(R.id.diarydate));
    }

    @Test
    public void leavingAndReturningBringsThePreviewImagesBack() throws Exception {
        start();
        awaitGrid();
        // Preview images appear after a delay, so the looper is advanced one second at the start
        // and 1.1 seconds after resuming.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        ImageHold image = imageHold(cal.findViewById(R.id.diaryswitcher));
        assertNotNull(image.getImage());
        controller.pause().stop();
        // Stopping is expected to release the image, and restarting to load it again.
        assertNull(image.getImage());
        controller.restart().start().resume();
        shadowMainLooper().idleFor(Duration.ofMillis(1100));
        assertNotNull(image.getImage());
    }

    private static ImageHold imageHold(View v) {
        // A depth-first search that returns the first visible ImageHold, so a hidden page of the
        // switcher is skipped.
        if (v instanceof ImageHold && v.isShown()) {
            return (ImageHold) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageHold found = imageHold(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void monthGridsStartOnSundayAndFillWholeWeekPairs() throws Exception {
        start();
        // February 2024 is a leap month starting on Thursday: 4 days of January, 29 days, then
        // March up to 42 cells. February 2026 starts on Sunday and fills exactly 28 cells.
        GridView leap = (GridView) new MonthView(cal, 2, 2024, 1).findViewById(R.id.gridview);
        // 4 leading cells + 29 days + 9 trailing cells make 42: index 0 holds January's 28, day 29
        // sits at 4 + 28 = 32, and index 41 holds March's 9.
        assertEquals(42, leap.getAdapter().getCount());
        assertEquals("28", leap.getAdapter().getItem(0));
        assertEquals("29", leap.getAdapter().getItem(4 + 28));
        assertEquals("9", leap.getAdapter().getItem(41));
        GridView even = (GridView) new MonthView(cal, 2, 2026, 1).findViewById(R.id.gridview);
        assertEquals(28, even.getAdapter().getCount());
        assertEquals("1", even.getAdapter().getItem(0));
        // With no trailing cells the last cell is day 28 itself and, having no diary, it has no
        // background.
        assertEquals(0, bg(even.getAdapter().getView(27, null, even)));
    }

    @Test
    public void withPlayerListenersAnEmptyPageAndThenTheOldestDiaryShow() throws Exception {
        seed(key(today.withDayOfMonth(2)) + "01", "Before");
        seed(key(today.withDayOfMonth(28)) + "01", "After");
        start();
        // With both player listeners set, loadDiary(null, 2) is expected to give an empty page,
        // from which goNext reaches the oldest diary.
        cal.paperSwitcher.setRecordPlayerListener(touching -> { });
        cal.paperSwitcher.setVideoPlayerListener(touching -> { });
        cal.paperSwitcher.loadDiary(null, 2);
        cal.paperSwitcher.goNext();
        assertEquals("Before", text(R.id.diarydate));
    }
}
