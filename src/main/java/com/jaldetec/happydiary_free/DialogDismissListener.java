/*
 * Clears DiaryUtils.messageDialogBuilder on OK, reopening the single-dialog guard used by
 * showMessageDialog.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener 
{
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DiaryUtils.messageDialogBuilder = null;
    }
}
