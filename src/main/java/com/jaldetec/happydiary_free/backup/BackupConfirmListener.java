/*
 * Starts the backup once the user confirms, handing the activity's settings to its backup manager.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.DialogInterface;

import com.jaldetec.happydiary_free.DiaryUtils;

final class BackupConfirmListener
    implements DialogInterface.OnClickListener
{

    BackupConfirmListener(BackupClickListener backupclicklistener)
    {
        owner = backupclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Only a negative space value stops here, while BackupTask later rejects any nonzero
        // value.
        if (DiaryUtils.checkDiskSpace() < 0)
        {
            DiaryUtils.showSdcardDialog(owner.activity);
        } else
        {
            // The date range, pending flag and handler are read from the activity at the moment of
            // the tap.
            owner.activity.getBackupManager().backupDiaries(owner.activity, owner.activity.startDate, owner.activity.endDate, owner.activity.pending, owner.activity.handler);
        }
    }

    final BackupClickListener owner;
}
