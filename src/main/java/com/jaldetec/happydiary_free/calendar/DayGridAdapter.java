package com.jaldetec.happydiary_free.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * month is 1-based and is passed on to MonthAdapter that way.
 */
final class DayGridAdapter extends MonthAdapter {
	
	final MonthView monthView;
	private int month = 0;

	public DayGridAdapter(MonthView monthView, Context context, int month,
			int year, int day, DisplayMetrics metrics) {
		super(context, month, year, day, metrics);
		this.monthView = monthView;
		this.month = month;
		
		monthView.setSelectedDiary(DiaryUtils.formatDateKey(day, month, year));
	}

	@Override
	protected final void bindDay(int[] val, View view) {
		if (val != null) {
			Calendar curDate = new GregorianCalendar();
			curDate.set(val[2], val[1], val[0]);
			curDate.get(Calendar.DAY_OF_WEEK);
			
			int dayMonth = val[1] + 1;
			int yearVal = val[2];
			int dayVal = val[0];
			String selday = DiaryUtils.formatDateKey(val[0], val[1] + 1, val[2]);
			view.setOnClickListener(new DayClickListener(this, selday, dayMonth, yearVal, dayVal));
		}
	}

}
