package com.jaldetec.happydiary_free.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.FullDiary;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;
import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.database.DiaryEntry;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The diary page (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class PaperJobsTest {

    private static final String A = "112030501"; // 5 Mar 2012
    private String dir;

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        DiaryUtils.diaryDirPath = DiaryUtils.diaryDirDefault;
        DiaryUtils.freeDiaryDirPath = DiaryUtils.freeDiaryDirDefault;
        DiaryUtils.currentDiaryDir = DiaryUtils.freeDiaryDirDefault;
        dir = DiaryUtils.currentDiaryDir;
        new File(TestSupport.DB).getParentFile().mkdirs();
    }

    private static DiaryDao db() {
        return DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication());
    }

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

    private static ActivityController<FullDiary> open(String name, int mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullDiary.class);
        i.putExtra("title", name);
        i.putExtra("start mode", mode);
        ActivityController<FullDiary> c = Robolectric.buildActivity(FullDiary.class, i).setup();
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        return c;
    }

    private static MediaPaper page(FullDiary d) {
        return (MediaPaper) d.findViewById(100);
    }

    @Test
    public void newDiaryOpensInEditModeOnAnEmptyPage() throws Exception {
        diary(A, null);
        FullDiary d = open(A, 1).get();
        MediaPaper p = page(d);
        assertTrue(p.editMode());
        assertEquals(View.VISIBLE, p.findViewById(R.id.save_bar).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.edit_bar).getVisibility());
        assertEquals(0, ((LinearLayout) p.findViewById(R.id.paperView)).getChildCount());
        assertEquals("5", ((TextView) p.findViewById(R.id.paper_day)).getText().toString());
        assertTrue(new File(dir + A + "~mp/images").isDirectory());
    }

    @Test
    public void browseLoadsTheSavedPage() throws Exception {
        diary(A, "<html><body><p class=\"UserTitle\">Hello &amp; more</p>\n"
                + "<p class=\"editview\" id=\"1\" style=\"left:0px;top:12px\">one<br/>two</p>\n"
                + "</body></html>");
        FullDiary d = open(A, 2).get();
        MediaPaper p = page(d);
        assertTrue(!p.editMode());
        assertEquals("Hello & more", ((TextView) p.findViewById(R.id.diary_title)).getText().toString());
        LinearLayout items = (LinearLayout) p.findViewById(R.id.paperView);
        assertEquals(1, items.getChildCount());
        assertEquals("one\ntwo", ((TextView) items.getChildAt(0)).getText().toString());
    }
}
