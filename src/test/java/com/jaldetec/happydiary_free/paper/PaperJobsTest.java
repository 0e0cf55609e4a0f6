/*
 * Robolectric tests for the diary page in FullDiary, which a user opens, edits, saves, reloads,
 * re-dates, flips and returns from. Each test writes a database row and, optionally, a
 * hand-written index.html into the page folder, then opens the activity with a start mode and
 * drives it through touch events, clicks and back presses. Results are checked in three places: on
 * the views, in the saved index.html, and in the database columns. The shared helpers idle the
 * main looper after each step so that posted work runs before the asserts.
 */
package com.jaldetec.happydiary_free.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.FullDiary;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;
import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.paper.media.AudioPanel;
import com.jaldetec.happydiary_free.paper.media.VideoPlayerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The diary page: open, edit mode, write, save and reload, change the date, flip, return. */
@RunWith(RobolectricTestRunner.class)
public class PaperJobsTest {

    private static final String A = "112030501"; // 5 Mar 2012
    private static final String B = "112030601"; // 6 Mar 2012
    /**
     * Start of the saved page format, up to the opening of the title paragraph; callers append the
     * title text, the closing </p>, item paragraphs and the closing tags.
     */
    private static final String HEAD = "<html><body><p class=\"UserTitle\">";
    /**
     * Folder that holds every page; a page lives in dir + name + "~mp".
     */
    private String dir;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The folder is read after reset so it matches the state that reset leaves.
        dir = DiaryUtils.currentDiaryDir;
        // The database's parent folder is created so the DAO can open its file, and then pages
        // left by an earlier test are removed.
        new File(TestSupport.DB).getParentFile().mkdirs();
        PaperUtils.deleteDir(dir);
    }

    private static DiaryDao db() {
        return DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts a flagged row for the name. Only a non-null html also writes index.html, so null
     * gives a row with no saved page, which the page then treats as new.
     */
    private void diary(String name, String html) throws Exception {
        DiaryEntry e = new DiaryEntry();
        e.setDiaryName(name);
        e.markFlagged();
        db().insertDiary(e);
        if (html != null) {
            new File(dir + name + "~mp").mkdirs();
            new FileWriter(dir + name + "~mp/index.html").append(html).close();
        }
    }

    private static String column(String name, String col) {
        Cursor c = db().findDiaryByName(name);
        // Returns "<no row>" for an empty cursor, so a test can assert that a row was removed or
        // renamed.
        String v = c.getCount() > 0 ? c.getString(c.getColumnIndex(col)) : "<no row>";
        c.close();
        return v;
    }

    private String index(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir + name + "~mp/index.html").toPath()), "UTF-8");
    }

    /**
     * One second on the main looper lets the page's posted and delayed work finish before the
     * asserts.
     */
    private static void idle() {
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    /**
     * The "start mode" extra selects the opening mode: the tests show 1 opening in edit mode and 2
     * in browse mode.
     */
    private static FullDiary open(String name, int mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullDiary.class);
        i.putExtra("title", name);
        i.putExtra("start mode", mode);
        ActivityController<FullDiary> c = Robolectric.buildActivity(FullDiary.class, i).setup();
        idle();
        return c.get();
    }

    private static MediaPaper page(FullDiary d) {
        return (MediaPaper) d.findViewById(100);
    }

    private static LinearLayout items(FullDiary d) {
        return (LinearLayout) page(d).findViewById(R.id.paperView);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Events go through the activity's dispatchTouchEvent, so gestures and focus take the same
     * path as a user's finger.
     */
    private static void touch(FullDiary d, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(FullDiary d, int x, int y) {
        touch(d, MotionEvent.ACTION_DOWN, x, y);
        touch(d, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Moves the finger from x 280 to x 40, a leftward drag of 240 px at a fixed height.
     */
    private static void swipeLeft(FullDiary d) {
        touch(d, MotionEvent.ACTION_DOWN, 280, 300);
        touch(d, MotionEvent.ACTION_MOVE, 180, 300);
        touch(d, MotionEvent.ACTION_UP, 40, 300);
        idle();
    }

    // Taps the page under its last item, which puts a text there and focuses it.
    private static EditText write(FullDiary d, String s) {
        View scroll = page(d).findViewById(R.id.scrollview);
        int[] at = new int[2];
        scroll.getLocationOnScreen(at);
        // The tap lands 20 px above the bottom of the scroll view, below any existing item.
        tap(d, 100, at[1] + scroll.getHeight() - 20);
        View f = page(d).findFocus();
        assertTrue("no text focused after a tap: " + f, f instanceof MyEditText);
        ((EditText) f).append(s);
        return (EditText) f;
    }

    @Test
    public void browseModeLoadsTheSavedPage() throws Exception {
        diary(A, HEAD + "Hello &amp; more</p>\n"
                + "<p class=\"editview\" id=\"1\" style=\"left:0px;top:12px\">one<br/>two</p>\n"
                + "<p class=\"imageview\" id=\"2\" style=\"left:0px;top:0px\"></p>\n"
                + "</body></html>");
        // Browse mode decodes the title entity, turns <br/> into a newline, maps the style's
        // top:12px to a 12 px top margin, and copies the title into the DiaryTitle column.
        FullDiary d = open(A, 2);
        MediaPaper p = page(d);
        assertFalse(p.editMode());
        assertEquals(View.VISIBLE, d.findViewById(R.id.edit_bar).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.save_bar).getVisibility());
        assertEquals("Hello & more", text(p.findViewById(R.id.diary_title)));
        assertEquals(2, items(d).getChildCount());
        assertEquals("one\ntwo", text(items(d).getChildAt(0)));
        assertTrue(items(d).getChildAt(1) instanceof ImageHold);
        assertEquals(12, ((LinearLayout.LayoutParams) items(d).getChildAt(0).getLayoutParams()).topMargin);
        assertEquals("Hello & more", column(A, "DiaryTitle"));
    }

    @Test
    public void newDiaryOpensInEditModeOnAnEmptyDatedPage() throws Exception {
        diary(A, null);
        // The row has no page, so the page opens empty in edit mode, shows the day and month from
        // the name A, and creates its images folder.
        FullDiary d = open(A, 1);
        MediaPaper p = page(d);
        assertTrue(p.editMode());
        assertEquals(View.VISIBLE, p.findViewById(R.id.save_bar).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.edit_bar).getVisibility());
        assertEquals(0, items(d).getChildCount());
        assertEquals("5", text(p.findViewById(R.id.paper_day)));
        assertEquals("March 2012", text(p.findViewById(R.id.paper_mon_year)));
        assertTrue(new File(dir + A + "~mp/images").isDirectory());
    }

    @Test
    public void editModeButtonAndBackSwitchModesAndLeavingSaves() throws Exception {
        diary(A, HEAD + "Old</p>\n<p class=\"editview\" id=\"1\" style=\"left:0px;top:0px\">body</p></body></html>");
        FullDiary d = open(A, 2);
        d.findViewById(R.id.editmodebtn).performClick();
        MediaPaper p = page(d);
        assertTrue(p.editMode());
        assertEquals(View.GONE, d.findViewById(R.id.edit_bar).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.save_bar).getVisibility());
        // A tap inside the saved text puts the cursor there.
        View body = items(d).getChildAt(0);
        int[] at = new int[2];
        body.getLocationOnScreen(at);
        tap(d, at[0] + 20, at[1] + body.getHeight() / 2);
        assertTrue(body.isFocused());

        ((EditText) p.findViewById(R.id.diary_title)).setText("New");
        // In edit mode, back saves and returns to browse mode instead of finishing the activity;
        // the new title reaches both index.html and the database.
        d.onBackPressed();
        idle();
        assertFalse(p.editMode());
        assertFalse(d.isFinishing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.edit_bar).getVisibility());
        assertTrue(index(A).contains("<p class=\"UserTitle\">New</p>"));
        assertEquals("New", column(A, "DiaryTitle"));

        // The page's own return button (on the save bar) leaves edit mode too.
        d.findViewById(R.id.editmodebtn).performClick();
        p.findViewById(R.id.returnbtn).performClick();
        idle();
        assertFalse(p.editMode());
    }

    @Test
    public void aTapWritesTextAndEmoticonsGoIntoTheFocusedText() throws Exception {
        diary(A, null);
        FullDiary d = open(A, 1);
        EditText t = write(d, "Hi ");
        assertEquals(1, items(d).getChildCount());
        // The item behind the focused text holds what was typed, looked up through the view's id.
        PaperItem item = page(d).controller.getItemById(t.getId());
        assertEquals("Hi ", item.content);

        page(d).findViewById(R.id.emotionButton).performClick();
        GridView grid = (GridView) page(d).findViewById(R.id.emotionGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Picking grid position 1 adds PaperImages.codes[1] to the item's content as plain text,
        // while the shown text draws it through a single ImageSpan.
        grid.performItemClick(grid, 1, 1);
        assertEquals("Hi " + PaperImages.codes[1], item.content);
        Spanned shown = (Spanned) t.getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // Back closes the grid first and keeps edit mode.
        d.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(page(d).editMode());
    }

    @Test
    public void whatIsWrittenIsSavedInThePageFormatAndReloads() throws Exception {
        diary(A, null);
        FullDiary d = open(A, 1);
        ((EditText) page(d).findViewById(R.id.diary_title)).setText("Trip <1> & \"more\"");
        write(d, "line 1\nline 2 " + PaperImages.codes[0]);
        d.onBackPressed();
        idle();

        String html = index(A);
        assertTrue(html, html.contains("<p class=\"UserTitle\">Trip &lt;1&gt; &amp; &quot;more&quot;</p>"));
        // A newline is saved as <br/>, and the emoticon is saved as its code text.
        assertTrue(html, html.contains("line 1<br/>line 2 " + PaperImages.codes[0] + "</p>"));
        assertEquals("Trip <1> & \"more\"", column(A, "DiaryTitle"));

        FullDiary again = open(A, 2);
        assertEquals("Trip <1> & \"more\"", text(page(again).findViewById(R.id.diary_title)));
        assertEquals(1, items(again).getChildCount());
        assertEquals("line 1\nline 2 " + PaperImages.codes[0], text(items(again).getChildAt(0)));
    }

    @Test
    public void everyItemTypeRoundTripsThroughThePageFormat() throws Exception {
        // Real files for each media type; the recordview with id 5 has no file.
        String mp = dir + A + "~mp/";
        new File(mp + "images").mkdirs();
        new File(mp + "video").mkdirs();
        new File(mp + "audio").mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(mp + "images/1.png"));
        new FileWriter(mp + "video/2.mp4").append("v").close();
        new FileWriter(mp + "audio/3.amr").append("a").close();
        diary(A, HEAD + "All</p>\n"
                + "<p class=\"editview\" id=\"1\" style=\"left:0px;top:5px\">a &lt; b</p>\n"
                + "<p class=\"recordview\" id=\"5\" style=\"left:0px;top:0px\"><object></object></p>\n"
                + "<p class=\"imageview\" id=\"2\" style=\"left:0px;top:0px\"><img src=\"images/1.png\" width=\"200\" height=\"150\"/></p>\n"
                + "<p class=\"videoview\" id=\"3\" style=\"left:0px;top:0px\"><a href=\"file:video/2.mp4\">v</a></p>\n"
                + "<p class=\"recordview\" id=\"4\" style=\"left:0px;top:0px\"><object><param name=\"Filename\" value=\"audio/3.amr\"/></object></p>\n"
                + "</body></html>");
        // Round 0 reads the hand-written page and round 1 reads what the save in round 0 wrote, so
        // both the reader and the writer are checked.
        for (int round = 0; round < 2; round++) {
            FullDiary d = open(A, 2);
            LinearLayout l = items(d);
            // An unrecorded panel, with only its folder, is neither shown nor the diary's media.
            assertEquals(4, l.getChildCount());
            assertEquals("a < b", text(l.getChildAt(0)));
            assertTrue(l.getChildAt(1) instanceof ImageHold);
            assertTrue(l.getChildAt(2) instanceof VideoPlayerView);
            assertTrue(l.getChildAt(3) instanceof AudioPanel);
            PaperContentManager c = page(d).controller;
            PaperItem img = c.getItemById(l.getChildAt(1).getId());
            assertEquals(mp + "images/1.png", img.content);
            assertEquals(200, img.width);
            assertEquals(150, img.height);
            assertEquals(mp + "video/2.mp4", c.getItemById(l.getChildAt(2).getId()).content);
            assertEquals(mp + "audio/3.amr", c.getItemById(l.getChildAt(3).getId()).content);
            // The media columns name the first image, with a path relative to the diary folder.
            assertEquals("imageview", column(A, "MediaType"));
            assertEquals(A + "~mp/images/1.png", column(A, "MediaPath"));
            // Saving rewrites the page from its items; the next round reads that.
            d.findViewById(R.id.editmodebtn).performClick();
            d.onBackPressed();
            idle();
        }
        assertTrue(index(A).contains("<img src=\"images/1.png\" width=\"200\" height=\"150\"/>"));
    }

    @Test
    public void changingTheDateMovesThePageToTheDaysNextFreeName() throws Exception {
        // The first name for 10 March is already taken, so moving A to that day must pick the next
        // free name, 112031002.
        diary("112031001", HEAD + "Taken</p></body></html>");
        diary(A, HEAD + "Moving</p></body></html>");
        FullDiary d = open(A, 2);
        d.findViewById(R.id.editmodebtn).performClick();
        page(d).findViewById(R.id.paper_date_linear).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 here is March.
        picker.updateDate(2012, 2, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("112031002", page(d).getPaperDate());
        assertEquals("10", text(page(d).findViewById(R.id.paper_day)));
        // The move renames the folder and the row: the old folder and row are gone, the title
        // follows under the new name, and the row that was already there is left as it was.
        assertFalse(new File(dir + A + "~mp").exists());
        assertTrue(new File(dir + "112031002~mp/index.html").exists());
        assertEquals("<no row>", column(A, "DiaryName"));
        assertEquals("Moving", column("112031002", "DiaryTitle"));
        assertEquals("112031001", column("112031001", "DiaryName"));

        // Saved under the new name.
        d.onBackPressed();
        idle();
        assertTrue(index("112031002").contains("Moving"));
    }

    @Test
    public void aLeftSwipeFlipsToTheNewerDiaryButNotInEditMode() throws Exception {
        diary(A, HEAD + "Older</p></body></html>");
        diary(B, HEAD + "Newer</p></body></html>");
        FullDiary d = open(A, 2);
        swipeLeft(d);
        assertEquals(B, page(d).getPaperDate());
        assertEquals("Newer", text(page(d).findViewById(R.id.diary_title)));
        // It slides in from the right, after the finger.
        assertEquals(1f, TestSupport.slideFrom(d.findViewById(R.id.switcher)), 0f);

        // In edit mode a rightward swipe leaves the page on B.
        d.findViewById(R.id.editmodebtn).performClick();
        touch(d, MotionEvent.ACTION_DOWN, 40, 300);
        touch(d, MotionEvent.ACTION_MOVE, 140, 300);
        touch(d, MotionEvent.ACTION_UP, 280, 300);
        idle();
        assertEquals(B, page(d).getPaperDate());
    }

    @Test
    public void returnGoesBackFromEveryPage() throws Exception {
        diary(A, HEAD + "Older</p></body></html>");
        diary(B, HEAD + "Newer</p></body></html>");
        FullDiary d = open(A, 2);
        swipeLeft(d);
        assertEquals(B, page(d).getPaperDate());
        // Returning after a flip finishes the activity with RESULT_OK and leaves currentDiaryName
        // set to the page now shown, B, not to the page that was opened.
        d.findViewById(R.id.returnbtn).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(B, DiaryUtils.currentDiaryName);
    }

    @Test
    public void pageNameComesFromItsFolder() {
        // The name comes out the same with or without a trailing slash after the "~mp" folder.
        assertEquals("112030501", PaperUtils.getDiaryName("/x/.HappyDiary/112030501~mp/"));
        assertEquals("112030501", PaperUtils.getDiaryName("/x/.HappyDiary/112030501~mp"));
    }

    @Test
    public void removingAnItemMergesItsTexts() throws Exception {
        String mp = dir + A + "~mp/";
        new File(mp + "images").mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(mp + "images/1.png"));
        diary(A, HEAD + "T</p>\n"
                + "<p class=\"editview\" id=\"1\" style=\"left:0px;top:0px\">above</p>\n"
                + "<p class=\"imageview\" id=\"2\" style=\"left:0px;top:0px\"><img src=\"images/1.png\" width=\"40\" height=\"30\"/></p>\n"
                + "<p class=\"editview\" id=\"3\" style=\"left:0px;top:0px\">below</p>\n"
                + "</body></html>");
        FullDiary d = open(A, 2);
        d.findViewById(R.id.editmodebtn).performClick();
        PaperContentManager c = page(d).controller;
        LinearLayout l = items(d);
        // Removing the image between two texts merges them with a newline, deletes the image file
        // because of REMOVE_DELETE_FILE, and leaves one item in both the layout and the manager.
        c.removeItem(l.getChildAt(1), PaperUtils.REMOVE_DELETE_FILE, false);
        assertEquals(1, l.getChildCount());
        assertEquals("above\nbelow", text(l.getChildAt(0)));
        assertFalse(new File(mp + "images/1.png").exists());
        assertEquals(1, c.getItems().size());
    }

    @Test
    public void aFocusedTextInViewKeepsItsFocusWhenOffscreenFocusIsCleared() throws Exception {
        diary(A, null);
        FullDiary d = open(A, 1);
        EditText t = write(d, "");
        // Clearing focus from offscreen views leaves the visible, focused text focused, and the
        // text is not removed.
        page(d).dragLayer.clearOffscreenFocus();
        assertTrue(t.isFocused());
        assertEquals(1, items(d).getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapInAScrolledTitlePutsTheCursorUnderTheFinger() throws Exception {
        diary(A, null);
        FullDiary d = open(A, 1);
        EditText t = (EditText) page(d).findViewById(R.id.diary_title);
        t.requestFocus();
        // The text is longer than the one-line field can show, and the cursor is placed at its
        // end.
        t.setText("A long day: up early, the train to the sea, a swim, lunch, and home late");
        t.setSelection(t.length());
        idle();
        // The pass before drawing scrolls the one-line field to its cursor, as on a device.
        t.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(t.getScrollX() > 0);
        page(d).focusOtherView(); // a tap back into the title then places the cursor
        int[] at = new int[2];
        t.getLocationOnScreen(at);
        // Maps a text offset to a screen x: the left padding, minus the scroll, plus the glyph
        // position of offset length-6. A tap there must place the cursor at that offset, which
        // holds only if the scroll is taken into account.
        int x = t.getTotalPaddingLeft() - t.getScrollX() + (int) t.getLayout().getPrimaryHorizontal(t.length() - 6);
        tap(d, at[0] + x, at[1] + t.getHeight() / 2); // just before "e late"
        assertEquals(t.length() - 6, t.getSelectionStart());
    }

    @Test
    public void aPageOpenedWithoutANameDoesNotFlip() throws Exception {
        // Without a title extra the page opens in edit mode; back returns to browse mode, and a
        // later left swipe neither flips nor finishes the activity.
        FullDiary d = Robolectric.buildActivity(FullDiary.class,
                new Intent(RuntimeEnvironment.getApplication(), FullDiary.class)).setup().get();
        idle();
        assertTrue(page(d).editMode());
        d.onBackPressed();
        idle();
        swipeLeft(d);
        assertFalse(d.isFinishing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.edit_bar).getVisibility());
    }

    @Test
    public void theMoreMenuOnAPageWithoutARowKeepsTheCurrentName() throws Exception {
        diary(A, HEAD + "Older</p></body></html>");
        FullDiary d = open(B, 2); // B has no row
        DiaryUtils.currentDiaryName = A;
        // The menu action on a page whose name has no row leaves currentDiaryName at the value set
        // just before it.
        d.onOptionsItemSelected(new RoboMenuItem(3));
        assertEquals(A, DiaryUtils.currentDiaryName);
    }
}
