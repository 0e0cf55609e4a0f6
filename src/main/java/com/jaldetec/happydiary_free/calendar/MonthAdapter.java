/*
 * Lays out one month as a Sunday-first grid of day cells, padded with the tail of the previous
 * month and the head of the next until the count is a multiple of 14. The constructor fills the
 * day list once. getView then works out each cell's real day, month and year from its position,
 * shades cells outside the month, marks today, queries the diary database to mark days with
 * diaries and highlights the selected day. Subclasses attach behaviour to each cell through
 * bindDay, which receives that day, 0-based month and year.
 */
package com.jaldetec.happydiary_free.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class MonthAdapter extends BaseAdapter {
	private Context context;
	private int year = 0;
	/**
	 * 0-based month: the constructor's 1-based argument minus one.
	 */
	private int monthIndex = 0;
	private int day = 0;

	private int cellHeight = 0;
	private int headerHeight = 0;

	private int cellCount = 0;
	/**
	 * Number of leading cells taken from the previous month.
	 */
	private int prevMonthCount = 0;
	/**
	 * After buildDays, one more than the number of trailing next-month cells; getView uses it to
	 * find where this month ends.
	 */
	private int nextMonthDay = 0;
	private List days;
	private final String[] weekDayNames = { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat" };
	private final int[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
			31, 30, 31 };

	private GregorianCalendar monthCalendar;
	private Calendar today;
	private DisplayMetrics metrics;

	public MonthAdapter(Context context, int month, int year, int day,
			DisplayMetrics metrics) {

		this.context = context;
		this.monthIndex = month - 1;
		this.year = year;
		this.day = day;
		this.monthCalendar = new GregorianCalendar(this.year,
				this.monthIndex, 1);
		this.today = Calendar.getInstance();
		this.metrics = metrics;
		this.buildDays();
	}

	private int daysInMonth(int month) {
		int count = this.daysPerMonth[month];
		// February, index 1, gains a day in leap years of this adapter's year; month is any
		// 0-based index.
		if (month == 1 && this.monthCalendar.isLeapYear(this.year)) {
			++count;
		}

		return count;
	}

	// fills the grid: trailing days of the previous month, this month,
	// then leading days of the next month up to a multiple of 14 cells
	private void buildDays() {
		int index = 0;
		days = new ArrayList();
		int leading;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so leading is DAY_OF_WEEK - 1; a month starting
		// on Wednesday (4) gets 3 leading cells.
		switch (this.monthCalendar.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			leading = 0;
			break;
		case 2:
			leading = 1;
			break;
		case 3:
			leading = 2;
			break;
		case 4:
			leading = 3;
			break;
		case 5:
			leading = 4;
			break;
		case 6:
			leading = 5;
			break;
		case 7:
			leading = 6;
			break;
		default:
			leading = 0;
		}

		int firstShown;
		// January borrows from December; the leading days end on the previous month's last day,
		// e.g. 30 days and 3 leading cells start at 28.
		if (this.monthIndex == 0) {
			firstShown = this.daysInMonth(11) - leading + 1;
		} else {
			firstShown = this.daysInMonth(this.monthIndex - 1) - leading + 1;
		}

		while (index < leading) {
			this.days.add(String.valueOf(firstShown + index));
			++this.prevMonthCount;
			++this.cellCount;
			++index;
		}

		int monthDays = this.daysInMonth(this.monthIndex);
		for (int dayOfMonth = 1; dayOfMonth <= monthDays; dayOfMonth++) {
			this.days.add(String.valueOf(dayOfMonth));
			++this.cellCount;
		}

		// E.g. 3 leading cells plus 31 days make 34, so days 1 to 8 are added to reach 42, and
		// nextMonthDay ends at 9.
		for (this.nextMonthDay = 1; this.cellCount % 14 != 0; ++this.nextMonthDay) {
			this.days.add(String.valueOf(this.nextMonthDay));
			++this.cellCount;
		}

		this.headerHeight = 30;

		// Cell height in pixels, passed to setHeight in getView.
		this.cellHeight = 45;
	}

	@Override
	public int getCount() {
		return this.days.size();
	}

	@Override
	public Object getItem(int position) {
		return this.days.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		TextView textView = new TextView(this.context);
		textView.setGravity(Gravity.CENTER);

		String val = (String) this.days.get(pos);
		textView.setText(val);

		textView.setTextColor(Color.BLACK);
		textView.setTypeface(Typeface.DEFAULT);

		// day, zero-based month and year of this cell
		int[] dayval = new int[3];

		// Positions before prevMonthCount belong to the previous month, which is December of the
		// year before when this month is January.
		if (pos < this.prevMonthCount) {
			dayval[0] = Integer.parseInt((String) this.days.get(pos));
			if (this.monthIndex == 0) {
				dayval[1] = 11;
				dayval[2] = this.year - 1;
			} else {
				dayval[1] = this.monthIndex - 1;
				dayval[2] = this.year;
			}
		} else if (pos <= this.cellCount - this.nextMonthDay) {
			dayval[0] = pos - this.prevMonthCount + 1;
			dayval[1] = this.monthIndex;
			dayval[2] = this.year;
		} else {
			dayval[0] = Integer.parseInt((String) this.days.get(pos));
			if (this.monthIndex == 11) {
				dayval[1] = 0;
				dayval[2] = this.year + 1;
			} else {
				dayval[1] = this.monthIndex + 1;
				dayval[2] = this.year;
			}
		}

		textView.setHeight(this.cellHeight);

		// Later setBackgroundResource calls replace this one, so the diary mark and the
		// selected-day highlight below win over this shading.
		if (dayval[1] != this.monthIndex) {
			textView.setBackgroundResource(R.drawable.other_mon);
		}

		int day = dayval[0];
		int month = dayval[1];
		int cellYear = dayval[2];
		// Calendar.MONTH is 0-based like dayval[1], so the two compare directly.
		boolean isToday = this.today.get(Calendar.MONTH) == month
				&& this.today.get(Calendar.YEAR) == cellYear
				&& this.today.get(Calendar.DAY_OF_MONTH) == day;
		if (isToday) {
			textView.setTextColor(-1623941);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		Cursor cr = null;
		if (DiaryUtils.getDiaryDatabase(context) != null) {
			// formatDateKey takes a 1-based month, hence the +1; each cell runs its own prefix
			// query.
			String date = DiaryUtils.formatDateKey(dayval[0], dayval[1] + 1,
					dayval[2]);
			cr = DiaryUtils.getDiaryDatabase(context).findDiariesByPrefix(date);

			if (cr != null && cr.getCount() > 0) {
				if (dayval[1] == this.monthIndex) {
					textView.setBackgroundResource(R.drawable.hasdiary);
				} else {
					textView.setBackgroundResource(R.drawable.other_hasdiary);
				}
			}
			if (cr != null) {
				cr.close();
			}

			// Only a cell inside this month whose day equals the selected day is highlighted, with
			// a different drawable when that day has diaries.
			if (dayval[1] == monthIndex && this.day == dayval[0]) {

				date = DiaryUtils.formatDateKey(this.day, monthIndex + 1,
						this.year);
				cr = DiaryUtils.getDiaryDatabase(context).findDiariesByPrefix(date);
				if (cr != null && cr.getCount() > 0) {
					textView.setBackgroundResource(R.drawable.hasdiary_hl);
				} else {
					textView.setBackgroundResource(R.drawable.diary_hl);
				}

			}
			if (cr != null) {
				cr.close();
			}
		}

		// Called last, so subclasses get the final date values and the styled view.
		this.bindDay(dayval, textView);

		return textView;
	}

	protected abstract void bindDay(int[] dayValues, View view);
}
