package com.jaldetec.happydiary_free.backup;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Date;

final class DateSetListener
    implements DatePickerDialog.OnDateSetListener
{

    /**
     * The given Date is changed in place, so the activity's own date field sees the new day.
     */
    public DateSetListener(BackupActivity backupactivity, Button button1, Date date1)
    {
        activity = backupactivity;
        button = null;
        date = null;
        button = button1;
        date = date1;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        if (date != null)
        {
            // The picker gives a full year and a 0-based month; Date stores year minus 1900, e.g.
            // 2014 becomes 114.
            date.setYear(i - 1900);
            date.setMonth(j);
            date.setDate(k);
        }
        if (button != null)
        {
            Button button1 = button;
            // The button shows the updated date.
            String s = BackupActivity.formatDate(date);
            button1.setText(s);
        }
    }

    final BackupActivity activity;
    Button button;
    Date date;
}
