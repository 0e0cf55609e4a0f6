package com.jaldetec.happydiary_free;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * This listener passes true to initDatabase and moves no files. It is guarded by the same
 * importPending flag.
 */
final class MigrateConfirmListener implements android.content.DialogInterface.OnClickListener
{
    private final Context context;
    private final Handler handler;

    MigrateConfirmListener(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    /// DialogInterface.OnClickListener ///

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        if (!DiaryUtils.importPending)
        {
            DiaryUtils.initDatabase(context, true, handler);
            DiaryUtils.importPending = true;
        }
    }
}
