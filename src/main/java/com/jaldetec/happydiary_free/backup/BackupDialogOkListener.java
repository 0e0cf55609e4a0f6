/*
 * Sends code 6 to the backup manager's result handler when the OK button of the task's error
 * dialog is pressed.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.DialogInterface;

final class BackupDialogOkListener
    implements DialogInterface.OnClickListener
{

    BackupDialogOkListener(BackupTask backuptask)
    {
        task = backuptask;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        task.settings.resultHandler.sendEmptyMessage(6);
    }

    final BackupTask task;
}
