/*
 * Flips the activity's pending flag on each tap, showing the open icon when it is true and closed
 * when it is false.
 */
package com.jaldetec.happydiary_free.backup;

import android.view.View;

import com.jaldetec.happydiary_free.R;

final class ImageToggleClickListener
    implements View.OnClickListener
{

    ImageToggleClickListener(BackupActivity backupactivity)
    {
        activity = backupactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // BackupConfirmListener and the finish dialog read this flag later.
        activity.pending = !activity.pending;
        if (activity.pending)
            activity.deleteButton.setImageResource(R.drawable.open);
        else
            activity.deleteButton.setImageResource(R.drawable.closed);
    }

    final BackupActivity activity;
}
