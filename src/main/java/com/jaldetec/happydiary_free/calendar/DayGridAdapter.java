/*
 * Day grid adapter for MonthView that gives each cell a DayClickListener carrying that cell's own
 * date, so tapping a neighbouring-month day selects it in its own month.
 */
package com.jaldetec.happydiary_free.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;

final class DayGridAdapter extends MonthAdapter {
	
	final MonthView monthView;
	private int month = 0;

	public DayGridAdapter(MonthView monthView, Context context, int month,
			int year, int day, DisplayMetrics metrics) {
		super(context, month, year, day, metrics);
		this.monthView = monthView;
		this.month = month;
		
		// Tells the MonthView which day key is selected each time the grid is rebuilt.
		monthView.setSelectedDiary(DiaryUtils.formatDateKey(day, month, year));
	}

	@Override
	protected final void bindDay(int[] dayValues, View view) {
		if (dayValues != null) {
			// dayValues holds a 0-based month; the listener and formatDateKey expect 1-based,
			// hence the +1.
			int dayMonth = dayValues[1] + 1;
			int yearVal = dayValues[2];
			int dayVal = dayValues[0];
			String dateKey = DiaryUtils.formatDateKey(dayValues[0], dayValues[1] + 1, dayValues[2]);
			view.setOnClickListener(new DayClickListener(this, dateKey, dayMonth, yearVal, dayVal));
		}
	}

}
