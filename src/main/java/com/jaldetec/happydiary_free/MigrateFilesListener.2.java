package com.jaldetec.happydiary_free;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;

final class MigrateFilesListener implements android.content.DialogInterface.OnClickListener
{
    private final Context context;
    private final Handler handler;

    MigrateFilesListener(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    /// DialogInterface.OnClickListener ///

    /*
     * Moves the old diary folder into place before initialising the database.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // The importPending flag is shared with MigrateConfirmListener, so whichever listener runs
        // first does the work. Later clicks do nothing until the flag is cleared.
        if (!DiaryUtils.importPending)
        {
            File freeDiaryDir = new File(DiaryUtils.freeDiaryDirPath);
            File diaryDir = new File(DiaryUtils.currentDiaryDir);
            // The folder move is skipped when the old folder is absent, but the database is still
            // initialised.
            if (freeDiaryDir.exists())
            {
                freeDiaryDir.renameTo(diaryDir);
            }
            DiaryUtils.initDatabase(context, false, handler);
            DiaryUtils.importPending = true;
        }
    }
}
