package com.jaldetec.happydiary_free.backup;

import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataScratchTest {
    static final String D = "/data/data/com.jaldetec.happydiary_free/databases/";
    @Test
    public void scratch() {
        com.jaldetec.happydiary_free.TestSupport.reset();
        new File(D + "Backup.db").delete();
        System.out.println("EXISTS " + new File(D + "Diary.db").exists());
        try { SQLiteDatabase.openDatabase(D + "Diary.db", null, 0); System.out.println("OPEN1 ok"); } catch (Throwable t) { System.out.println("OPEN1 " + t); }
        new File(D + "Diary.db").delete();
        try { new BackupDatabaseHelper(null, RuntimeEnvironment.getApplication()).getReadableDatabase(); System.out.println("GRD ok " + new File(D + "Backup.db").exists()); } catch (Throwable t) { System.out.println("GRD " + t); }
        try { new com.jaldetec.happydiary_free.database.DiaryDatabaseHelper(RuntimeEnvironment.getApplication(), "Diary.db"); System.out.println("DDH ok " + new File(D + "Diary.db").exists()); } catch (Throwable t) { System.out.println("DDH " + t); }
    }
}
