package com.jaldetec.happydiary_free;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
@RunWith(RobolectricTestRunner.class)
public class WidgetScratchTest {
    @Test public void scratch() throws Exception {
        TestSupport.reset();
        android.os.SystemClock.setCurrentTimeMillis(1740830400000L);
        Diary d = org.robolectric.Robolectric.setupActivity(Diary.class);
        android.database.Cursor c = DiaryUtils.getDiaryDatabase(d).queryAllDiaries();
        while (c.moveToNext()) System.out.println("ROW " + c.getString(c.getColumnIndex("DiaryName")));
        c = DiaryUtils.getDiaryDatabase(d).queryLastDiaryName(); c.moveToFirst();
        System.out.println("LAST " + c.getString(0) + " pref " + d.getSharedPreferences("babyInfo",0).getAll());
        System.out.println("DIR " + DiaryUtils.currentDiaryDir + " " + java.util.Arrays.toString(new File(DiaryUtils.currentDiaryDir).list()));
    }
}
