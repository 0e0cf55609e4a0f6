package com.jaldetec.happydiary_free;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

final class MigrateFilesListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Handler handler;
    
    MigrateFilesListener(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Yes to importing the free-version diaries: marks the import pending and opens the database
     * without seeding the demo diary.
     */
    public final void onClick(DialogInterface dialog, int which) {
        DiaryUtils.importPending = true;
        DiaryUtils.initDatabase(context, false, handler);
        dialog.dismiss();
    }

}
