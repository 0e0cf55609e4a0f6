/*
 * Sends code 6 to the backup manager's result handler when the task's error dialog is cancelled,
 * as its OK button also does.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.DialogInterface;

final class BackupDialogCancelListener
    implements DialogInterface.OnCancelListener
{

    BackupDialogCancelListener(BackupTask backuptask)
    {
        task = backuptask;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        task.settings.resultHandler.sendEmptyMessage(6);
    }

    final BackupTask task;
}
