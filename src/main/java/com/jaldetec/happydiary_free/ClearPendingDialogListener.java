/*
 * Clears DiaryUtils.infoDialogBuilder when the info dialog's OK is pressed, so showInfoDialog can
 * show another.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class ClearPendingDialogListener implements DialogInterface.OnClickListener 
{
    public final void onClick(DialogInterface dialog, int which) {
        DiaryUtils.infoDialogBuilder = null;
    }
}
