/*
 * Date-picker callback that copies the picked date into a MediaPaper and refreshes the page.
 */
package com.jaldetec.happydiary_free.paper;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Moves the page to the picked date.
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener{
	final MediaPaper paper;

	DateSetListener(MediaPaper paper)
	{
		this.paper = paper;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day)
	{
		paper.year = year;
		// DatePicker months run 0 to 11, so the stored month is 0-based as well.
		paper.month = month;
		paper.day = day;
		MediaPaper.updateDate(paper);
	}
}
