/*
 * Opens a date picker preset to the activity's end date and, when a day is set, updates that date
 * and its button.
 */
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
        // getYear counts from 1900, so a stored 112 shows as 2012 in the picker.
        int year = 1900 + activity.endDate.getYear();
        int month = activity.endDate.getMonth();
        int dayOfMonth = activity.endDate.getDate();
        (new DatePickerDialog(activity, datesetlistener, year, month, dayOfMonth)).show();
    }

    final BackupActivity activity;
}
