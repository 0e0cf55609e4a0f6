/*
 * Finishes the hosting activity with result 100 when the storage dialog is cancelled, so the
 * caller sees the same result as pressing OK. The context must be an Activity.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class FinishCancelListener implements DialogInterface.OnCancelListener {
    private final Context context;
    FinishCancelListener(Context context) {
        super();
        this.context = context;
    }

    public final void onCancel(DialogInterface dialog) {
        ((Activity)context).setResult(100);
        ((Activity)context).finish();
    }
}
