/*
 * Writes a date picked in a dialog into a shared Date and shows the new date on a button.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Date;

final class DateSetListener
    implements DatePickerDialog.OnDateSetListener
{

    public DateSetListener(BackupActivity backupactivity, Button button1, Date date1)
    {
        activity = backupactivity;
        button = null;
        date = null;
        button = button1;
        date = date1;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth)
    {
        if (date != null)
        {
            // Date counts years from 1900 and months from 0, as DatePicker does, so picking 2012,
            // month index 4, day 20 gives setYear(112), setMonth(4), setDate(20); the object
            // changed is the activity's own start or end date.
            date.setYear(year - 1900);
            date.setMonth(month);
            date.setDate(dayOfMonth);
        }
        if (button != null)
        {
            button.setText(BackupActivity.formatDate(date));
        }
    }

    final BackupActivity activity;
    Button button;
    Date date;
}
