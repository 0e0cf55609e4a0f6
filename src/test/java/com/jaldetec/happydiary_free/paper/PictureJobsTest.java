/*
 * Drives the diary page editor under Robolectric to check how pictures are added, resized,
 * rotated, moved, inserted, deleted and browsed. Each test first writes a saved page with page():
 * a database row, an index.html and small JPEGs under the page's "~mp/images" folder. It then
 * opens FullDiary with open() and works through the MediaPaper, its item list and its controller.
 * Gallery picks and camera shots go through FakeMedia, whose static fields carry the picked path
 * in and the camera's target out. Gestures are built on the drag layer with touch(), at() and
 * drag(), and the main looper is idled after each step so posted work lands before the asserts.
 */
package com.jaldetec.happydiary_free.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.FullDiary;
import com.jaldetec.happydiary_free.ImageBrowse;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;
import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.database.ImageEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Pictures on a page: add, resize, rotate, move, insert, delete, browse. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {

    private static final String A = "112030501"; // 5 Mar 2012
    /**
     * Second page, used where a browse must jump from A to another diary.
     */
    private static final String B = "112030601";
    /**
     * Every index.html these tests write starts with this header; the tests append their own items
     * and close the body after it.
     */
    private static final String HEAD = "<html><body><p class=\"UserTitle\">t</p>\n";
    /**
     * Diary root taken after TestSupport.reset(); image rows store paths relative to it, as the
     * substring(dir.length()) checks show.
     */
    private String dir;
    /**
     * Folder of page A; a picture counts as copied in once its content path starts with this.
     */
    private String pageDir;
    /**
     * A JPEG outside the page, under external storage's DCIM; it is the default gallery pick and
     * the file the tests check is never moved, overwritten or deleted.
     */
    private String outside;

    /** The gallery and the camera's MediaStore: answers a pick with {@code picked}, keeps the camera's target. */
    public static final class FakeMedia extends ContentProvider {
        /**
         * Path returned in the DATA column of every query; it is static so a test can set it
         * before the activity resolves a pick.
         */
        static String picked;
        /**
         * DATA value of the last insert, which is the file the camera intent was told to write.
         */
        static String inserted;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection and always answers with a one-row cursor, so any Uri
         * under this authority resolves to picked.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picked});
            return c;
        }
        /**
         * Records the requested file path and returns the collection Uri with "1" appended, so the
         * caller gets a non-null Uri to hand to the camera.
         */
        @Override public Uri insert(Uri u, ContentValues v) {
            inserted = v.getAsString(MediaStore.Images.Media.DATA);
            return Uri.withAppendedPath(u, "1");
        }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        dir = DiaryUtils.currentDiaryDir;
        pageDir = dir + A + "~mp/";
        new File(TestSupport.DB).getParentFile().mkdirs();
        // Statics survive between tests in the same process, so the drag state is forced back to
        // fixed starting values.
        PaperContentManager.lastIndex = -2;
        PaperContentManager.dragMode = 0;
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        outside = Environment.getExternalStorageDirectory() + "/DCIM/a.jpg";
        // A 200x100 source lets the rotation tests tell from its width whether this file was
        // changed.
        jpg(outside, 200, 100);
        FakeMedia.picked = outside;
    }

    private static DiaryDao db() {
        // Tests read image rows through this DAO to check what the page registered.
        return DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a JPEG at quality 90, creating parent
     * folders; the decoded size later shows whether a picture was turned.
     */
    private static void jpg(String path, int w, int h) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** A saved page holding one image item per name, each a small file in its images/. */
    private void page(String name, String... images) throws Exception {
        // The page is registered in the database as flagged before any of its files exist.
        DiaryEntry e = new DiaryEntry();
        e.setDiaryName(name);
        e.markFlagged();
        db().insertDiary(e);
        StringBuilder html = new StringBuilder(HEAD);
        // Items get ids from 1 up, a zero position and an 80x40 size; page(A, "a.jpg", "b.jpg")
        // writes ids 1 and 2 in that order, which is the child order the tests read back.
        for (int i = 0; i < images.length; i++) {
            jpg(dir + name + "~mp/images/" + images[i], 80, 40);
            html.append("<p class=\"imageview\" id=\"").append(i + 1).append("\" style=\"left:0px;top:0px\">")
                .append("<img src=\"images/").append(images[i]).append("\" width=\"80\" height=\"40\"/></p>\n");
        }
        // Needed for pages with no images, where the loop created no folder.
        new File(dir + name + "~mp").mkdirs();
        new FileWriter(dir + name + "~mp/index.html").append(html).append("</body></html>").close();
    }

    private static FullDiary open(String name, int mode) {
        // mode goes in the "start mode" extra; the tests use 1 where they edit and 2 where they
        // reopen or browse.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullDiary.class);
        i.putExtra("title", name);
        i.putExtra("start mode", mode);
        // setup() runs create through resume; idling a second afterwards lets posted loading and
        // layout finish.
        FullDiary d = Robolectric.buildActivity(FullDiary.class, i).setup().get();
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        return d;
    }

    private static MediaPaper paper(Activity d) {
        // Throws ClassCastException if the view with id 100 is not a MediaPaper.
        return (MediaPaper) d.findViewById(100);
    }

    private static LinearLayout items(MediaPaper p) {
        return (LinearLayout) p.findViewById(R.id.paperView);
    }

    private static String content(MediaPaper p, View v) {
        // Finds the controller's item by the view's id, so view ids and item ids must match;
        // content holds the picture's file path.
        return p.controller.getItemById(v.getId()).content;
    }

    /** Waits for the background copy that moves an outside picture into the page. */
    private void awaitCopy(MediaPaper p, View v) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, until the path has moved into the
        // page folder; it does not fail on timeout and leaves that to the caller's asserts.
        for (int i = 0; i < 250 && !content(p, v).startsWith(pageDir); i++) {
            Thread.sleep(20);
        }
        // Gives the background thread a little more time after the path changes before the caller
        // asserts.
        Thread.sleep(50);
    }

    private static AlertDialog chooseLibrary(FullDiary d) {
        // The latest dialog is the source chooser; its positive button is the library and its
        // negative button the camera, as the camera tests use.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pick the button posted, so the started activity is recorded.
        shadowMainLooper().idle();
        return chooser;
    }

    /** Answers the gallery pick that the chooser started. */
    private static void pickFromGallery(FullDiary d) {
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        // Checking the action and request code makes a wrong kind of request fail here instead of
        // in a later assert.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(11, pick.requestCode);
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    /** A touch on the drag layer at its own x/y, with screen coordinates as raw ones. */
    private static void touch(View layer, int action, float x, float y) {
        int[] at = new int[2];
        layer.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // The event is built at raw screen coordinates and shifted back by the layer's screen
        // position, so getX/getY are layer-relative while getRawX/getRawY stay on screen; a layer
        // at (0,50) with x=10, y=20 gives raw (10,70) and local (10,20).
        MotionEvent e = MotionEvent.obtain(t, t, action, x + at[0], y + at[1], 0);
        e.offsetLocation(-at[0], -at[1]);
        layer.dispatchTouchEvent(e);
    }

    private static int[] at(View v, View in) {
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationOnScreen(a);
        in.getLocationOnScreen(b);
        // Center of v relative to the top-left of in; v at screen (30,200) with size 80x40 and in
        // at (0,100) gives (70,120).
        return new int[] {a[0] - b[0] + v.getWidth() / 2, a[1] - b[1] + v.getHeight() / 2};
    }

    /** Long-presses {@code grab} and drags it in steps to x/y of the drag layer, laid out between steps. */
    private static void drag(MediaPaper p, View grab, int x, int y) {
        View layer = p.findViewById(R.id.dragLayer);
        int[] from = at(grab, layer);
        // The down comes first so the layer knows where the press began; the long click then
        // starts the drag, and assertTrue requires it to be handled.
        touch(layer, MotionEvent.ACTION_DOWN, from[0], from[1]);
        assertTrue(grab.performLongClick());
        for (int i = 1; i <= 5; i++) {
            // Five equal steps with integer division: from (40,20) to (40,120) it passes y=40, 60,
            // 80, 100 and 120.
            touch(layer, MotionEvent.ACTION_MOVE, from[0] + (x - from[0]) * i / 5, from[1] + (y - from[1]) * i / 5);
            // Idling between moves lets layout and posted drag updates run, as between frames on a
            // device.
            shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
        touch(layer, MotionEvent.ACTION_UP, x, y);
        // A second of idle lets the drop's posted reordering and saving finish.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void addPictureFromTheLibrary() throws Exception {
        page(A);
        FullDiary d = open(A, 1);
        MediaPaper p = paper(d);
        p.findViewById(R.id.imageButton).performClick();
        chooseLibrary(d);
        pickFromGallery(d);

        // The page starts empty, so the new picture is child 0.
        View hold = items(p).getChildAt(0);
        assertTrue(hold instanceof ImageHold);
        // The item first holds the outside path and switches to the page copy when the background
        // copy ends.
        awaitCopy(p, hold);
        String copy = content(p, hold);
        assertTrue(copy, copy.startsWith(pageDir + "images/"));
        assertTrue(new File(copy).isFile());
        // The source stays, so the picture was copied rather than moved.
        assertTrue(new File(outside).isFile());
        assertEquals(1, p.controller.getMediaCount());
        Cursor c = db().queryAllImages();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The row stores the path relative to the diary root and the page name as its title.
        assertEquals(copy.substring(dir.length()), c.getString(c.getColumnIndex("ImagePath")));
        assertEquals(A, c.getString(c.getColumnIndex("Title")));
    }

    @Test
    public void addPictureFromTheCamera() throws Exception {
        page(A);
        FullDiary d = open(A, 1);
        MediaPaper p = paper(d);
        p.findViewById(R.id.imageButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        ShadowActivity.IntentForResult cam = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // FakeMedia recorded where the camera was told to write, already inside the page's images
        // folder.
        String shot = FakeMedia.inserted;
        assertTrue(shot, shot.startsWith(pageDir + "images/"));
        // The shot file is written at that path before the result arrives, as a camera would.
        jpg(shot, 200, 100);
        // With null data the result carries no Uri, so the activity has to use the target it chose
        // itself.
        shadowOf(d).receiveResult(cam.intent, Activity.RESULT_OK, null);
        shadowMainLooper().idleFor(Duration.ofSeconds(1));

        View hold = items(p).getChildAt(0);
        assertEquals(shot, content(p, hold));
        assertEquals(1, p.controller.getMediaCount());
        assertEquals(1, db().findImageByPath(shot.substring(dir.length())).getCount());
    }

    @Test
    public void resizeAndRotateAreKeptOnReopen() throws Exception {
        page(A, "p.jpg");
        MediaPaper p = paper(open(A, 1));
        ImageHold hold = (ImageHold) items(p).getChildAt(0);
        // A click shows the stretch bar with its corner and rotate buttons.
        hold.performClick();
        assertTrue(hold.isStretchVisible());
        View corner = hold.findViewById(R.id.bottom_right_btn);
        long t = SystemClock.uptimeMillis();
        // A drag of 40 by 30 on the bottom-right corner grows the 80x40 frame to 120x70.
        corner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        corner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
        corner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
        ViewGroup.LayoutParams size = hold.getBaseLayout().getLayoutParams();
        assertEquals(120, size.width);
        assertEquals(70, size.height);
        // Rotating swaps the frame's width and height.
        hold.findViewById(R.id.rotate_btn).performClick();
        assertEquals(70, size.width);
        assertEquals(120, size.height);
        hold.performClick(); // hides the bar, which writes the turned picture
        p.toggleEditMode(); // leaves edit mode and saves
        shadowMainLooper().idleFor(Duration.ofSeconds(1));

        // Mode 2 reopens from disk, so these sizes come from the saved index.html.
        MediaPaper again = paper(open(A, 2));
        ImageHold reopened = (ImageHold) items(again).getChildAt(0);
        assertEquals(70, reopened.getBaseLayout().getLayoutParams().width);
        assertEquals(120, reopened.getBaseLayout().getLayoutParams().height);
        // The file itself was rewritten turned: 80x40 becomes 40x80.
        Bitmap turned = BitmapFactory.decodeFile(pageDir + "images/p.jpg");
        assertEquals(40, turned.getWidth());
        assertEquals(80, turned.getHeight());
    }

    @Test
    public void movePictureByLongPressAndDrag() throws Exception {
        page(A, "a.jpg", "b.jpg", "c.jpg");
        MediaPaper p = paper(open(A, 1));
        LinearLayout list = items(p);
        View a = list.getChildAt(0);
        View b = list.getChildAt(1);
        View c = list.getChildAt(2);
        // The target is c's center plus half its height, which is c's bottom edge, so a lands
        // after c.
        int[] to = at(c, p.findViewById(R.id.dragLayer));
        drag(p, a, to[0], to[1] + c.getHeight() / 2);

        assertEquals(b, list.getChildAt(0));
        assertEquals(c, list.getChildAt(1));
        assertEquals(a, list.getChildAt(2));
        // The dragged view is shown again after the drop.
        assertEquals(View.VISIBLE, a.getVisibility());
        // The controller's item list follows the new view order.
        assertTrue(((PaperItem) p.controller.getItems().getLast()).content.endsWith("a.jpg"));
    }

    @Test
    public void dragOntoATextSplitsItAroundThePictureInEitherDirection() throws Exception {
        page(A, "a.jpg");
        // One picture and a three-line text, written in both orders in turn.
        String image = "<p class=\"imageview\" id=\"1\" style=\"left:0px;top:0px\"><img src=\"images/a.jpg\" width=\"80\" height=\"40\"/></p>\n";
        String text = "<p class=\"editview\" id=\"2\" style=\"left:0px;top:0px\">alpha<br/>beta<br/>gamma</p>\n";
        for (String html : new String[] {image + text, text + image}) {
            // Overwrites the index page() wrote, so each round starts from its own order.
            new FileWriter(pageDir + "index.html").append(HEAD + html + "</body></html>").close();
            MediaPaper p = paper(open(A, 1));
            LinearLayout list = items(p);
            View picture = list.getChildAt(html.startsWith(image) ? 0 : 1);
            int[] from = at(picture, p.findViewById(R.id.dragLayer));
            // Down from above, or up from below, onto the text's middle line.
            drag(p, picture, from[0], from[1] + (html.startsWith(image) ? 55 : -60));
            // Dropping on the text's middle line splits it: the first line stays above the picture
            // and the rest goes below, giving three items whichever way the picture came.
            assertEquals(3, list.getChildCount());
            assertEquals("alpha", ((TextView) list.getChildAt(0)).getText().toString());
            assertEquals(picture, list.getChildAt(1));
            assertEquals("beta\ngamma", ((TextView) list.getChildAt(2)).getText().toString());
        }
    }

    @Test
    public void insertAtAPositionFromTheToolbar() throws Exception {
        page(A, "a.jpg", "b.jpg");
        FullDiary d = open(A, 1);
        MediaPaper p = paper(d);
        LinearLayout list = items(p);
        ImageHold a = (ImageHold) list.getChildAt(0);
        int[] top = at(a, p.findViewById(R.id.dragLayer));
        // Dragging the toolbar's image button to a quarter height above a's center, inside a's
        // upper half, picks the slot before a.
        drag(p, p.findViewById(R.id.imageButton), top[0], top[1] - a.getHeight() / 4);
        chooseLibrary(d);
        pickFromGallery(d);

        assertEquals(3, list.getChildCount());
        View added = list.getChildAt(0);
        assertTrue(added instanceof ImageHold);
        assertEquals(a, list.getChildAt(1));
        // a must still hold its bitmap after the insertion.
        assertNotNull(a.getImage()); // inserting does not blank the other pictures
        awaitCopy(p, added);
        // The two existing pictures plus the new one count as three media.
        assertEquals(3, p.controller.getMediaCount());
    }

    @Test
    public void deleteByDroppingOnTheDeleteZone() throws Exception {
        page(A, "a.jpg");
        MediaPaper p = paper(open(A, 1));
        View a = items(p).getChildAt(0);
        View zone = p.findViewById(R.id.delete_zone);
        View layer = p.findViewById(R.id.dragLayer);
        // Opening the page registered its picture, with a path relative to the diary root.
        assertEquals(1, db().findImageByPath(A + "~mp/images/a.jpg").getCount());
        int[] from = at(a, layer);
        int[] to = at(zone, layer);
        touch(layer, MotionEvent.ACTION_DOWN, from[0], from[1]);
        a.performLongClick();
        // The long press shows the delete zone.
        assertEquals(View.VISIBLE, zone.getVisibility());
        touch(layer, MotionEvent.ACTION_MOVE, to[0], to[1]); // the layer takes over the gesture
        // The second move at the same spot comes once the layer owns the gesture, so the drop
        // happens over the zone.
        touch(layer, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(layer, MotionEvent.ACTION_UP, to[0], to[1]);

        assertEquals(0, items(p).getChildCount());
        assertEquals(View.INVISIBLE, zone.getVisibility());
        // Dropping on the zone removes the file inside the page, its row and its media count.
        assertFalse(new File(pageDir + "images/a.jpg").exists());
        assertEquals(0, db().queryAllImages().getCount());
        assertEquals(0, p.controller.getMediaCount());
    }

    @Test
    public void browseAllPhotosFromAPicture() throws Exception {
        page(A, "a.jpg");
        page(B, "b.jpg");
        // A row whose file does not exist; the browser shows the error image for it and drops the
        // row.
        ImageEntry gone = new ImageEntry();
        gone.setTitle("112030502");
        gone.setImagePath("112030502~mp/images/gone.jpg");
        db().insertImage(gone);
        paper(open(B, 2)); // registers b.jpg
        FullDiary d = open(A, 2);
        items(paper(d)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
        // The tapped picture starts the browser with request code 50 and its own path as the first
        // image.
        assertEquals(50, started.requestCode);
        assertEquals(pageDir + "images/a.jpg", started.intent.getStringExtra("first image path"));

        org.robolectric.android.controller.ActivityController<ImageBrowse> bc =
                Robolectric.buildActivity(ImageBrowse.class, started.intent).setup();
        // The gallery is the first child of the content view.
        Gallery g = (Gallery) ((ViewGroup) bc.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, g.getSelectedItemPosition());
        // Each round is a leftward fling from x 250 to 40 within 30 ms, which advances the
        // selection by one.
        for (int n = 1; n <= 2; n++) {
            long t = SystemClock.uptimeMillis();
            g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 100, 0));
            for (int i = 0; i < 150; i++) { // the gallery's scroll reposts itself at the same time
                // 150 steps of 16 ms give the scroll about 2.4 seconds, and advancing the clock
                // before each single task lets the reposted scroll make progress.
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                shadowMainLooper().runOneTask();
            }
            assertEquals(n, g.getSelectedItemPosition());
            if (n == 1) {
                // Position 1 is the entry whose file is missing, shown with the error drawable.
                assertEquals(R.drawable.error_img, shadowOf(((ImageView) g.getSelectedView()).getDrawable())
                        .getCreatedFromResId());
            }
        }
        // Clicking the picture at position 2 returns the title of its page, B.
        g.performItemClick(g.getSelectedView(), 2, g.getSelectedItemId());
        Intent result = shadowOf(bc.get()).getResultIntent();
        assertEquals(B, result.getStringExtra("title"));
        bc.destroy();
        assertEquals(2, db().queryAllImages().getCount()); // the missing picture is purged

        // Handing the result back makes the open diary switch to page B.
        shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(B, paper(d).getPaperDate());
    }

    @Test
    public void dropPositionPicksTheSlotAboveOrBelowAnItem() throws Exception {
        page(A, "a.jpg", "b.jpg", "c.jpg");
        MediaPaper p = paper(open(A, 1));
        LinearLayout list = items(p);
        View a = list.getChildAt(0);
        View b = list.getChildAt(1);
        View c = list.getChildAt(2);
        // The lower half of b is the slot after b.
        p.controller.handleDrop(a, b.getTop() + b.getHeight() * 3 / 4, PaperUtils.DROP_BELOW, PaperUtils.DRAG_TYPE_MOVE);
        shadowMainLooper().idle();
        assertEquals(a, list.getChildAt(1));
        assertEquals(c, list.getChildAt(2));
        // The upper half of the first item is the slot before it.
        p.controller.handleDrop(c, b.getTop() + 1, PaperUtils.DROP_ABOVE, PaperUtils.DRAG_TYPE_MOVE);
        shadowMainLooper().idle();
        assertEquals(c, list.getChildAt(0));
        assertEquals(b, list.getChildAt(1));
        // The controller's first item follows the view order.
        assertEquals(c.getId(), ((PaperItem) p.controller.getItems().getFirst()).id);
    }

    @Test
    public void deletingAPictureLeavesFilesOutsideThePageFolder() throws Exception {
        page(A);
        MediaPaper p = paper(open(A, 1));
        // The item points at the outside file, and adding its view starts the background copy into
        // the page.
        PaperItem item = p.controller.addItem("imageview", outside, -1, -1, -1, -1);
        View v = p.controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT, -1);
        // The item is removed with REMOVE_DELETE_FILE while the copy may still be running.
        p.controller.removeItem(v, PaperUtils.REMOVE_DELETE_FILE, false);
        // Waits up to about five seconds in case the copy still rewrites content after the
        // removal.
        for (int i = 0; i < 250 && !item.content.startsWith(pageDir); i++) {
            Thread.sleep(20);
        }
        // The outside original survives the deletion.
        assertTrue(new File(outside).isFile());
        assertEquals(0, items(p).getChildCount());
        assertEquals(0, p.controller.getMediaCount());
    }

    @Test
    public void twentyMediaItemsAreTheLimit() throws Exception {
        String[] names = new String[20];
        for (int i = 0; i < 20; i++) {
            names[i] = i + ".jpg";
        }
        // Twenty pictures fill the page to the limit.
        page(A, names);
        FullDiary d = open(A, 1);
        MediaPaper p = paper(d);
        assertEquals(20, p.controller.getMediaCount());
        p.findViewById(R.id.imageButton).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // At twenty the image button shows the reach_max message instead of the chooser.
        assertEquals(d.getString(R.string.reach_max), shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Removing one brings the count to 19, and the button opens the select_file chooser again.
        p.controller.removeItem(items(p).getChildAt(0), PaperUtils.REMOVE_DELETE_FILE, false);
        assertEquals(19, p.controller.getMediaCount());
        p.findViewById(R.id.imageButton).performClick();
        assertEquals(d.getString(R.string.select_file),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void rotatingNeverOverwritesAPictureOutsideThePage() throws Exception {
        page(A);
        MediaPaper p = paper(open(A, 1));
        PaperItem item = p.controller.addItem("imageview", outside, -1, -1, -1, -1);
        // A standalone ImageHold wired to the item through BitmapCaptureListener, so the rotate
        // result reaches the controller without a view on the page.
        ImageHold hold = new ImageHold(p.getContext());
        hold.setImage(BitmapFactory.decodeFile(outside));
        hold.setCallback(new BitmapCaptureListener(p.controller, item));
        hold.findViewById(R.id.rotate_btn).performClick();
        // Hiding the stretch bar is the step that writes the turned bitmap.
        hold.setStretchVisible(false);

        // The outside file keeps its width of 200, while the turned copy inside the page is 100
        // wide.
        assertEquals(200, BitmapFactory.decodeFile(outside).getWidth());
        assertTrue(item.content, item.content.startsWith(pageDir + "images/"));
        assertEquals(100, BitmapFactory.decodeFile(item.content).getWidth());
        // The copy is registered under its path relative to the diary root.
        assertEquals(1, db().findImageByPath(item.content.substring(dir.length())).getCount());
    }

    @Test
    public void aPictureThatCannotBeCopiedInKeepsItsOwnFile() throws Exception {
        page(A);
        MediaPaper p = paper(open(A, 1));
        PaperUtils.deleteDir(pageDir + "images"); // the page's images folder is gone
        PaperItem item = p.controller.addItem("imageview", outside, -1, -1, -1, -1);
        p.controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT, -1);
        Thread.sleep(1000); // the copy runs in the background
        // When the copy cannot be made, the item keeps the outside absolute path and the row
        // stores that path as it is.
        assertEquals(outside, item.content);
        assertEquals(1, db().findImageByPath(outside).getCount());
    }

    @Test
    public void rotatingWithThePagesFolderGoneKeepsThePicturesPath() throws Exception {
        page(A, "p.jpg");
        MediaPaper p = paper(open(A, 1));
        ImageHold hold = (ImageHold) items(p).getChildAt(0);
        // With the images folder removed, the turned picture cannot be written back inside the
        // page.
        PaperUtils.deleteDir(pageDir + "images");
        hold.performClick();
        hold.findViewById(R.id.rotate_btn).performClick();
        hold.performClick(); // hides the bar, which writes the turned picture
        // The item still points at its original path after the failed write.
        assertEquals(pageDir + "images/p.jpg", content(p, hold));
    }

    @Test
    public void aCameraShotNamedByItsUriLeavesNoClosedCursorToRequery() throws Exception {
        page(A);
        // The shot already lies in the page's images folder, and the gallery pick resolves to it.
        jpg(pageDir + "images/shot.jpg", 200, 100);
        FakeMedia.picked = pageDir + "images/shot.jpg";
        FullDiary d = open(A, 1);
        MediaPaper p = paper(d);
        p.findViewById(R.id.imageButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        // The result carries a content Uri, which FakeMedia resolves to that path.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(pageDir + "images/shot.jpg", content(p, items(p).getChildAt(0)));
        // A device requeries the cursors an activity manages when the user comes back to it.
        for (Cursor m : shadowOf(d).getManagedCursors()) {
            assertFalse(m.isClosed());
        }
    }
}
