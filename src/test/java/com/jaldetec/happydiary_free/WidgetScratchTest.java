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
        System.out.println("KEY " + DiaryUtils.getTodayKey() + " now " + System.currentTimeMillis() + " date " + new java.util.Date());
        android.text.format.Time t = new android.text.format.Time(); t.setToNow();
        System.out.println("TIME " + t.year + " " + t.month + " " + t.monthDay);
        try {
            org.robolectric.Robolectric.setupActivity(Diary.class);
        } catch (Throwable e) { System.out.println("ERR " + e); }
        System.out.println("DIR " + DiaryUtils.currentDiaryDir + " " + java.util.Arrays.toString(new File(DiaryUtils.currentDiaryDir).list()));
    }
}
