package com.jaldetec.happydiary_free;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;

final class MigrateFilesListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Handler handler;
    
    MigrateFilesListener(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Yes to importing the free-version diaries: moves the free diary folder into place and opens
     * the database without seeding the demo diary. The importPending flag is shared with
     * MigrateConfirmListener, so whichever listener runs first does the work.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!DiaryUtils.importPending) {
            File freeDiaryDir = new File(DiaryUtils.freeDiaryDirPath);
            // The move is skipped when the old folder is absent; the database is still opened.
            if (freeDiaryDir.exists()) {
                freeDiaryDir.renameTo(new File(DiaryUtils.currentDiaryDir));
            }
            DiaryUtils.initDatabase(context, false, handler);
            DiaryUtils.importPending = true;
        }
        dialog.dismiss();
    }

}
