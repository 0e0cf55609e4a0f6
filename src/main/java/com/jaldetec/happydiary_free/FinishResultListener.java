/*
 * Finishes the hosting activity with result 100 when OK is pressed on the storage dialog;
 * FinishCancelListener gives the same result on cancel. The context must be an Activity.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class FinishResultListener implements DialogInterface.OnClickListener {
    private final Context context;
    FinishResultListener(Context context) {
        super();
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ((Activity)context).setResult(100);
        ((Activity)context).finish();
    }
}
