/*
 * Clears DiaryUtils.infoDialogBuilder when the info dialog is cancelled, so showInfoDialog can
 * show another.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class ClearPendingDialogCancelListener implements DialogInterface.OnCancelListener 
{

    public final void onCancel(DialogInterface dialog) {
        DiaryUtils.infoDialogBuilder = null;
    }
}
