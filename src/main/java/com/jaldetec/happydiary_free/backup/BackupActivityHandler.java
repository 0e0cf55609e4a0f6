/*
 * Turns message codes into UI steps on the backup activity; codes other than 4 and 6 are ignored.
 */
package com.jaldetec.happydiary_free.backup;

import android.os.Handler;
import android.os.Message;

final class BackupActivityHandler extends Handler {
    final BackupActivity activity;

    BackupActivityHandler(BackupActivity backupActivity) {
        activity = backupActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
          // Code 4 shows the finish dialog with the activity's current pending flag.
          case 4:
            BackupActivity.showBackupFinishDialog(activity, activity, activity.pending);
            break;
          case 6:
            activity.finish();
            break;
        }
    }
}
