package com.jaldetec.happydiary_free;
import android.database.Cursor;
import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
@RunWith(RobolectricTestRunner.class)
public class RootScratchTest {
    @Test public void t() throws Exception {
        TestSupport.reset();
        new File(TestSupport.DB).getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("TODAY " + DiaryUtils.getTodayKey());
        CalendarDiary c = Robolectric.setupActivity(CalendarDiary.class);
        Cursor cur = DiaryUtils.getDiaryDatabase(c).queryAllDiaries();
        while (cur.moveToNext()) System.out.println("ROW0 " + cur.getString(cur.getColumnIndex("DiaryName")) + " " + cur.getString(cur.getColumnIndex("DiaryTag")));
        System.out.println("DIR0 " + java.util.Arrays.toString(new File(DiaryUtils.currentDiaryDir).list()));
        try { org.robolectric.shadows.ShadowLooper.shadowMainLooper().idle(); } catch (Throwable e) { e.printStackTrace(System.out); }
        Thread.sleep(1000);
        cur = DiaryUtils.getDiaryDatabase(c).queryAllDiaries();
        while (cur.moveToNext()) System.out.println("ROW " + cur.getString(cur.getColumnIndex("DiaryName")) + " " + cur.getString(cur.getColumnIndex("DiaryTag")));
        System.out.println("DIR " + java.util.Arrays.toString(new File(DiaryUtils.currentDiaryDir).list()));
    }
}
