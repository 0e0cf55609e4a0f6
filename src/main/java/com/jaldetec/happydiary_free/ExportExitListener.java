/*
 * Runs when exit is confirmed: copies the database into the diary folder, then finishes the
 * hosting activity with result 100. The context must be an Activity.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.io.IOException;

final class ExportExitListener implements DialogInterface.OnClickListener {
    private final Context context;
    ExportExitListener(Context context) {
        super();
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // A failed export is only printed, so the exit still goes ahead.
        try {
            DiaryUtils.exportDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Activity)context).setResult(100);
        ((Activity)context).finish();
    }
}
