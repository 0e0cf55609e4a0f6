/*
 * Handles a tap on one day cell: selectDate updates the shared selection, paper and labels, then
 * the owning adapter's MonthView rebuilds its grids so the tapped day is highlighted; dateKey goes
 * only to the debug log.
 */
package com.jaldetec.happydiary_free.calendar;

import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;

final class DayClickListener implements View.OnClickListener {

	final DayGridAdapter owner;
	private final String dateKey;
	private final int month;
	private final int year;
	private final int day;
	
	DayClickListener(DayGridAdapter owner, String dateKey, int month, int year, int day) {
		this.owner = owner;
		this.dateKey = dateKey;
		this.month = month;
		this.year = year;
		this.day = day;
	}

	@Override
	public final void onClick(View v) {
		DiaryUtils.logDebug("wmtest*********item**"+dateKey);
		CalendarSwitcher.selectDate(month, year, day);

		owner.monthView.buildMonth(month, year, day);
	}
}
