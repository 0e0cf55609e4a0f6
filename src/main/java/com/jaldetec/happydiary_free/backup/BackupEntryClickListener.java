/*
 * Opens the backup screen from the data screen, but only when at least one diary exists; otherwise
 * it shows a notice.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

final class BackupEntryClickListener
    implements View.OnClickListener
{

    BackupEntryClickListener(DataActivity dataactivity)
    {
        activity = dataactivity;
    }

    @Override
    public final void onClick(View view)
    {
        Cursor cursor = DiaryUtils.getDiaryDatabase(activity).queryAllDiaries();
        // A null or empty cursor means there is nothing to back up.
        if (cursor != null && cursor.getCount() > 0)
        {
            Intent intent = new Intent();
            intent.setClass(activity, BackupActivity.class);
            activity.startActivityForResult(intent, 0);
            // The cursor is only counted, so it is closed as soon as the backup screen has been
            // started.
            cursor.close();
        } else
        {
            (new AlertDialog.Builder(activity)).setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(R.string.backup_no_diary).setPositiveButton(R.string.alert_dialog_ok, null).show();
            if (cursor != null)
                cursor.close();
        }
    }

    final DataActivity activity;
}
