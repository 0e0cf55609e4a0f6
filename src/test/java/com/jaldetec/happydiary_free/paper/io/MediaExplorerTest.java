/*
 * Opens the FileExplorer activity on a prepared folder under external storage and checks which
 * entries it lists for each format, the switch between grid and list, moving between folders
 * without leaving the start folder, and the result of picking a file. setUp builds the tree for
 * every test, including hidden, system and .nomedia folders that must stay out of the list. The
 * listing runs on a background thread, so every step that reloads goes through waitListing, which
 * idles the main looper until progressDialog is cleared. Names are read from the grid adapter's
 * FileEntry items in their display order.
 */
package com.jaldetec.happydiary_free.paper.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file explorer: listing by format, grid and list, moving within the start folder, picking. */
@RunWith(RobolectricTestRunner.class)
public class MediaExplorerTest {

    /**
     * Root of the tree, passed as the "path" extra; navigation never goes above it.
     */
    private File start;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        // viewMode is static and would carry over from another test; it is set to the value under
        // which the grid shows first, as the toggle test expects.
        FileExplorer.viewMode = 1;
        start = new File(Environment.getExternalStorageDirectory(), "pick");
        // Names ending in "/" become folders and the rest empty files; quiet holds only .nomedia,
        // and none of the listings show it, .secret, LOST.DIR or .h.jpg.
        for (String name : new String[] {"sub/", "LOST.DIR/", ".secret/", "quiet/", "a.jpg", "b.mp4",
                "c.amr", "d.backup", "e.txt", ".h.jpg", "sub/f.jpg", "quiet/.nomedia"}) {
            File f = new File(start, name);
            if (name.endsWith("/")) {
                f.mkdirs();
            } else {
                f.createNewFile();
            }
        }
    }

    private FileExplorer open(int format) {
        // format selects the filter; the listings show images for 1, video for 2, amr for 3,
        // backups for 4 and every file for 0.
        Intent intent = new Intent().putExtra("path", start.getPath()).putExtra("files format", format);
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
        waitListing(explorer);
        return explorer;
    }

    /** The listing runs on its own thread and reaches the screen through the main looper. */
    private static void waitListing(FileExplorer explorer) {
        // Loops up to 500 times at 5 ms, idling each time so the thread's posted result can run
        // and clear progressDialog; the assert then fails if it never cleared.
        for (int i = 0; i < 500 && explorer.progressDialog != null; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowMainLooper().idle();
        }
        assertEquals(null, explorer.progressDialog);
    }

    private static List<String> names(FileExplorer explorer) {
        GridView grid = (GridView) explorer.findViewById(R.id.IconViewBody);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((FileEntry) grid.getAdapter().getItem(i)).fileName);
        }
        return names;
    }

    private static void tap(FileExplorer explorer, String name) {
        GridView grid = (GridView) explorer.findViewById(R.id.IconViewBody);
        // The position found by name also serves as the item id; a name that is not listed gives
        // -1.
        int pos = names(explorer).indexOf(name);
        grid.performItemClick(null, pos, pos);
        waitListing(explorer);
    }

    @Test
    public void listsFoldersAndFilesOfTheAskedFormatWithoutHiddenOrSystemFolders() {
        // Folders come before files, and sub is listed for every format, while quiet is never
        // listed.
        assertEquals(List.of("sub", "a.jpg"), names(open(1)));
        assertEquals(List.of("sub", "b.mp4"), names(open(2)));
        assertEquals(List.of("sub", "c.amr"), names(open(3)));
        assertEquals(List.of("sub", "d.backup"), names(open(4)));
        assertEquals(List.of("sub", "a.jpg", "b.mp4", "c.amr", "d.backup", "e.txt"), names(open(0)));
    }

    @Test
    public void togglesBetweenGridAndAFilledList() {
        FileExplorer explorer = open(0);
        ListView list = (ListView) explorer.findViewById(R.id.ListViewBody);
        GridView grid = (GridView) explorer.findViewById(R.id.IconViewBody);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        explorer.findViewById(R.id.btn_listview).performClick();
        shadowMainLooper().idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // The list holds the same six entries the grid showed for format 0.
        assertEquals(6, list.getCount());
    }

    @Test
    public void movesUpAndForwardButNeverAboveTheStart() {
        FileExplorer explorer = open(1);
        tap(explorer, "sub");
        assertEquals(List.of("f.jpg"), names(explorer));

        // prev returns from sub to the start listing.
        explorer.findViewById(R.id.btn_prev).performClick();
        waitListing(explorer);
        assertEquals(List.of("sub", "a.jpg"), names(explorer));

        // A further prev and a back key at the start both leave currentDir on the start folder.
        explorer.findViewById(R.id.btn_prev).performClick();
        explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitListing(explorer);
        assertEquals(start.getPath(), explorer.currentDir.getPath());

        explorer = open(1);
        tap(explorer, "sub");
        explorer.findViewById(R.id.btn_prev).performClick();
        waitListing(explorer);
        // next goes forward into sub again after prev.
        explorer.findViewById(R.id.btn_next).performClick();
        waitListing(explorer);
        assertEquals(List.of("f.jpg"), names(explorer));
    }

    @Test
    public void pickReturnsThePathAndFormat() {
        FileExplorer explorer = open(1);
        tap(explorer, "a.jpg");
        // Picking a file finishes with RESULT_OK, its full path and the format that was asked for.
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        Intent result = shadowOf(explorer).getResultIntent();
        assertEquals(new File(start, "a.jpg").getPath(), result.getStringExtra("path"));
        assertEquals(1, result.getIntExtra("files format", 0));
    }

    @Test
    public void filesOverFiftyMegabytesAreRefusedExceptBackups() throws IOException {
        // The big files are exactly 51 MiB and ok.mp4 is one byte smaller, which pins the cutoff
        // at that byte.
        size("big.mp4", 51L << 20);
        size("ok.mp4", (51L << 20) - 1);
        size("big.backup", 51L << 20);

        FileExplorer explorer = open(2);
        tap(explorer, "big.mp4");
        // A refused file leaves the explorer open and shows the fileLarge alert.
        assertFalse(explorer.isFinishing());
        assertEquals(explorer.getString(R.string.fileLarge),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(explorer, "ok.mp4");
        assertTrue(explorer.isFinishing());

        explorer = open(4);
        tap(explorer, "big.backup");
        // A backup of the same size is returned.
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
    }

    private void size(String name, long bytes) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(new File(start, name), "rw")) {
            // setLength gives the file its size without writing any content.
            f.setLength(bytes);
        }
    }
}
