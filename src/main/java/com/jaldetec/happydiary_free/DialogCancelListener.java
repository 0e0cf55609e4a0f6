/*
 * Clears DiaryUtils.messageDialogBuilder on cancel, reopening the single-dialog guard used by
 * showMessageDialog.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener 
{
    @Override
    public final void onCancel(DialogInterface dialog) {
        DiaryUtils.messageDialogBuilder = null;
    }
}
