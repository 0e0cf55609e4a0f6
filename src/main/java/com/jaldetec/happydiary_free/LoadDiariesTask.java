package com.jaldetec.happydiary_free;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.jaldetec.happydiary_free.database.DiaryEntry;

import java.io.File;

/**
 * Syncs the database with the diary directories on storage, then notifies the handler.
 */
final class LoadDiariesTask implements Runnable {
    
    private final Context context;
    private final Handler handler;
    LoadDiariesTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }
    
    /**
     * Runs on its own thread, started by initDatabase. It always ends with message 1 to the
     * handler, even without a database.
     */
    public final void run() {
        DiaryUtils.logDebug("Utils loadDiaries start!!!!!!!!!!!!!!!!!!");
        Cursor c = null;

        File[] diaries = new File(DiaryUtils.currentDiaryDir).listFiles(new DiaryDirFilter());
        if (DiaryUtils.getDiaryDatabase(context) != null) {
            DiaryUtils.getDiaryDatabase(context).beginTransaction();
            c = DiaryUtils.getDiaryDatabase(context).queryAllDiaries();
            if (diaries != null && diaries.length > 0) {
                // Rows are reconciled only when the directory count differs from the row count.
                // Flags are cleared first, so only names that still have a directory get flagged
                // again. Rows stored unflagged (openDiary, restore) are kept when the counts match.
                if (diaries.length != c.getCount()) {
                    c.close();
                    String name;
                    String showName;
                    DiaryUtils.getDiaryDatabase(context).clearAllFlags();
                    for (int i = 0; i < diaries.length; i++) {
                        name = diaries[i].getName();
                        // For example, "112030501~mp" becomes "112030501".
                        showName = name.substring(0, name.lastIndexOf("~"));
                        c = DiaryUtils.getDiaryDatabase(context).findDiaryByName(
                                showName);
                        if (c == null || c.getCount() <= 0) {
                            DiaryEntry oneDiary = new DiaryEntry();
                            oneDiary.setDiaryName(showName);
                            oneDiary.markFlagged();
                            DiaryUtils.getDiaryDatabase(context).insertDiary(oneDiary);
                        }
                        if (c != null && c.moveToFirst()) {
                            DiaryUtils.getDiaryDatabase(context).setFlagged(showName);
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                    // Removes the rows left unflagged, i.e. those without a directory.
                    DiaryUtils.getDiaryDatabase(context).deleteUnflaggedDiaries();
                }
            }
            if (c != null) {
                c.close();
            }
            DiaryUtils.getDiaryDatabase(context).endTransaction();
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
    
}
