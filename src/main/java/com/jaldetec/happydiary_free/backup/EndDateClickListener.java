package com.jaldetec.happydiary_free.backup;

import android.app.DatePickerDialog;
import android.view.View;

final class EndDateClickListener
    implements View.OnClickListener
{

    EndDateClickListener(BackupActivity backupactivity)
    {
        activity = backupactivity;
    }

    @Override
    public final void onClick(View view)
    {
        DateSetListener datesetlistener = new DateSetListener(activity, activity.endDateButton, activity.endDate);
        // Same conversion as the start picker; the listener writes the chosen day back into
        // endDate.
        int i = 1900 + activity.endDate.getYear();
        int j = activity.endDate.getMonth();
        int k = activity.endDate.getDate();
        (new DatePickerDialog(activity, datesetlistener, i, j, k)).show();
    }

    final BackupActivity activity;
}
