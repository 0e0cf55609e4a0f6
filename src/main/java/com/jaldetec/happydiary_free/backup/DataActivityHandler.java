package com.jaldetec.happydiary_free.backup;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.jaldetec.happydiary_free.R;

final class DataActivityHandler extends Handler {
    final DataActivity activity;

    DataActivityHandler(DataActivity dataActivity) {
        activity = dataActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // 3 means restore finished; 7 means not enough space to restore; 8 means the file is not a
        // backup. All dismiss the progress dialog before showing the result.
        switch (message.what) {
          case 3:
            activity.dismissProgress();
            DataActivity.showRestoreFinishDialog(activity, activity);
            break;
          case 7:
            activity.dismissProgress();
            (new AlertDialog.Builder(activity)).setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(R.string.restore_no_freespace).setPositiveButton(R.string.alert_dialog_ok, null).show();
            break;
          case 8:
            activity.dismissProgress();
            (new AlertDialog.Builder(activity)).setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(R.string.restore_failed).setPositiveButton(R.string.alert_dialog_ok, null).show();
            break;
        }
    }
}
