/*
 * Starts the backup flow from a button tap by checking storage and asking the user to confirm
 * before anything is written.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.AlertDialog;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

final class BackupClickListener
    implements View.OnClickListener
{

    BackupClickListener(BackupActivity backupactivity)
    {
        activity = backupactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // A negative space check shows the storage dialog and stops there; otherwise the
        // confirmation dialog's OK button hands over to BackupConfirmListener, which checks space
        // again.
        if (DiaryUtils.checkDiskSpace() < 0)
            DiaryUtils.showSdcardDialog(activity);
        else
            (new AlertDialog.Builder(activity)).setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(R.string.backup_alart).setPositiveButton(R.string.alert_dialog_ok, new BackupConfirmListener(this)).show();
    }

    final BackupActivity activity;
}
