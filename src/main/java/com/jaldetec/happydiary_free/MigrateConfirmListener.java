package com.jaldetec.happydiary_free;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

final class MigrateConfirmListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Handler handler;

    MigrateConfirmListener(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * No to importing: opens the database as a fresh install, which seeds the demo diary.
     * Guarded by importPending, shared with MigrateFilesListener, so the first press wins.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!DiaryUtils.importPending) {
            DiaryUtils.initDatabase(context, true, handler);
            DiaryUtils.importPending = true;
        }
        dialog.dismiss();
    }

}
