/*
 * Opens a date picker preset to the activity's start date and, when a day is set, updates that
 * date and its button.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.DatePickerDialog;
import android.view.View;

final class StartDateClickListener
    implements View.OnClickListener
{

    StartDateClickListener(BackupActivity backupactivity)
    {
        activity = backupactivity;
    }

    @Override
    public final void onClick(View view)
    {
        DateSetListener datesetlistener = new DateSetListener(activity, activity.startDateButton, activity.startDate);
        // getYear counts from 1900, so a stored 112 shows as 2012 in the picker.
        int year = 1900 + activity.startDate.getYear();
        int month = activity.startDate.getMonth();
        int dayOfMonth = activity.startDate.getDate();
        (new DatePickerDialog(activity, datesetlistener, year, month, dayOfMonth)).show();
    }

    final BackupActivity activity;
}
