/*
 * Holds the calendar's month grid in an inner ViewSwitcher and keeps the selected day in static
 * fields shared by every instance and by static callers such as DayClickListener. selectDate and
 * showDiaryDate look up that day's diaries and push the result to the paper switcher, title
 * editor, month label and count label, all registered through the static setters. scrollToNext and
 * scrollToPrevious change the selected month, select a day in it, build a MonthView in the hidden
 * child and animate to it. showMonth and showMonthOf redraw the current child without animation.
 * Months are 1-based throughout.
 */
package com.jaldetec.happydiary_free.calendar;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.paper.MyEditText;

import java.util.Calendar;
import java.util.Locale;

public class CalendarSwitcher extends ViewSwitcher  implements
		ViewSwitcher.ViewFactory {

	/**
	 * 1-based month, 1 to 12, unlike Calendar.MONTH; static, so all instances and the static
	 * methods share one selection.
	 */
	private static int selectedMonth;
	private static int selectedYear;
	private static int selectedDay;

	/**
	 * Set by each constructor call; the static methods use it for database and resource access, so
	 * an instance must exist before they run.
	 */
	private static Context appContext = null;
	private static CalendarPaperSwitcher paperSwitcher = null;
	private static MyEditText titleEditor = null;
	private static TextView countLabel = null;
	private static TextView monthLabel = null;

	private MonthView monthView = null;
	private ViewSwitcher switcher = null;
	private Calendar calendar;

	public CalendarSwitcher(Context context) {
		this(context, null);
	}

	public CalendarSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		// The layout is inflated into this view; the inner R.id.switcher, not this, holds the
		// month pages and gets this as its factory.
		LayoutInflater.from(appContext).inflate(R.layout.calswitch, this);
		this.switcher = (ViewSwitcher) this.findViewById(R.id.switcher);
		if (this.switcher != null) {
			this.switcher.setFactory(this);
		}
		// Each new instance resets the shared selection to today; Calendar.MONTH is 0-based, hence
		// the +1.
		calendar = Calendar.getInstance(Locale.getDefault());
		selectedMonth = calendar.get(Calendar.MONTH) + 1;
		selectedYear = calendar.get(Calendar.YEAR);
		selectedDay = calendar.get(Calendar.DATE);
	}

	

	public static void setCountLabel(TextView countLabel) {
		CalendarSwitcher.countLabel = countLabel;

	}

	public static void setPaperSwitcher(CalendarPaperSwitcher paperSwitcher) {
		CalendarSwitcher.paperSwitcher = paperSwitcher;
	}

	public static void setTitleEditor(MyEditText editor) {
		titleEditor = editor;
	}

	public static int getSelectedMonth() {
		return selectedMonth;
	}

	public static int getSelectedYear() {
		return selectedYear;
	}

	/**
	 * Rebuilds the current child from the static selection, leaving the paper switcher and labels
	 * as they are.
	 */
	public final void showMonth() {

		int m = CalendarSwitcher.selectedMonth;
		int y = selectedYear;
		int d = selectedDay;
		LinearLayout ll = (LinearLayout) this.switcher.getCurrentView();
		ll.removeAllViews();
		this.monthView = new MonthView(appContext, m, y, d);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ll.addView(this.monthView, lp);
		ll.invalidate();
	}

	/**
	 * Refreshes the selection and labels for a diary chosen by name; it rebuilds neither the month
	 * grid nor the paper. E.g. 123050701 gives day key 1230507, which decodes as day 7, month 5
	 * and year 123 + 1900.
	 */
	public static void showDiaryDate(String date) {
		String dt = null;
		String countText = null;
		int month = 0;
		int day = 0;
		int year = 0;
		if (DiaryUtils.getDiaryDatabase(appContext) != null) {

			Cursor cr = null;
			// the day key holds the year counted from 1900, then month and day
			dt = date.substring(0, date.length() - 2);
			int dayKeyValue = Integer.parseInt(dt);
			day = dayKeyValue % 100;
			month = (dayKeyValue / 100) % 100;
			year = (dayKeyValue / 10000) + 1900;
			CalendarSwitcher.selectedMonth = month;
			CalendarSwitcher.selectedYear = year;
			CalendarSwitcher.selectedDay = day;

			cr = DiaryUtils.getDiaryDatabase(appContext).findDiariesByPrefix(dt);

			if (cr != null && cr.getCount() > 0) {

				String rowName = cr.getString(cr.getColumnIndex("DiaryName"));
				// The scan stops at the last row: a name the editor moved to another date is no
				// longer among the day's rows.
				while (!rowName.equals(date) && cr.moveToNext()) {
					rowName = cr.getString(cr.getColumnIndex("DiaryName"));
				}
				if (rowName.equals(date)) {
					// n counts from the end: a match at position 1 of 3 rows gives "2/3", the same
					// numbering as the paper switcher's header.
					countText = cr.getCount() - cr.getPosition() + "/"
							+ cr.getCount();
					dt = cr.getString(cr.getColumnIndex("DiaryTitle"));
				} else {
					dt = appContext.getResources().getString(R.string.no_diary);
				}
			} else {

				dt = appContext.getResources().getString(R.string.no_diary);

			}

			if (titleEditor != null) {
				titleEditor.formatText(dt);
			}

			if (monthLabel != null) {
				// month_name is indexed from 0, so the 1-based month is reduced by one.
				String[] monthNames = appContext.getResources().getStringArray(
						R.array.month_name);
				dt = new StringBuilder(String.valueOf(monthNames[month-1])).append(" ")
						.append(year).toString();
				DiaryUtils.logDebug("wmtest***getview**text****" + dt);
				monthLabel.setText(dt);
			}
			if (countText != null) {
				countLabel.setVisibility(View.VISIBLE);
				countLabel.setText(countText);
			} else {
				countLabel.setVisibility(View.INVISIBLE);
			}
			if (cr != null) {
				cr.close();
			}
		}
	}

	/**
	 * Takes a 0-based month as Calendar.MONTH does; callers pass selectedMonth - 1.
	 */
	private static boolean isCurrentMonth(int month, int year) {
		boolean r = false;
		Calendar calendar = Calendar.getInstance();
		int m = calendar.get(Calendar.MONTH);
		int y = calendar.get(Calendar.YEAR);
		if (m == month && y == year)
			r = true;
		return r;
	}

	/**
	 * Entry point for a tapped day: stores it as the selection, then fills the paper, title and
	 * count from that day's diaries.
	 */
	public static void selectDate(int month, int year, int day) {

		String dt = null;
		String countText = null;
		String tmpstr = null;
		Cursor cr = null;
		if (DiaryUtils.getDiaryDatabase(appContext) != null) {
			CalendarSwitcher.selectedMonth = month;
			CalendarSwitcher.selectedYear = year;
			CalendarSwitcher.selectedDay = day;
			dt = DiaryUtils.formatDateKey(day, month, year);
			cr = DiaryUtils.getDiaryDatabase(appContext).findDiariesByPrefix(dt);
			
			if (cr != null && cr.getCount() > 0) {
				if (paperSwitcher != null) {
					// The day's last row is loaded, so the count reads 1/N: with 3 rows the
					// position is 2 and 3 - 2 gives 1.
					cr.moveToLast();
					tmpstr = cr.getString(cr.getColumnIndex("DiaryName"));
					paperSwitcher.loadDiary(tmpstr, 2);
				}

				countText = cr.getCount() - cr.getPosition() + "/" + cr.getCount();
				dt = cr.getString(cr.getColumnIndex("DiaryTitle"));
			} else {

				if (paperSwitcher != null) {

					// With no diary that day, the paper switcher gets the name
					// DiaryUtils.nextDiaryName builds for this day key; loadDiary shows the empty
					// page unless a row has exactly that name.
					paperSwitcher.loadDiary(DiaryUtils.nextDiaryName(appContext, dt), 2);

				}

				dt = appContext.getResources().getString(R.string.no_diary);
			}

			if (titleEditor != null) {
				titleEditor.formatText(dt);
			}
			if (monthLabel != null) {
				String[] monthNames = appContext.getResources().getStringArray(
						R.array.month_name);
				tmpstr = new StringBuilder(String.valueOf(monthNames[month-1])).append(" ")
						.append(year).toString();
				DiaryUtils.logDebug("wmtest***getview**text****" + tmpstr);
				monthLabel.setText(tmpstr);
			}

			if (countText != null) {
				countLabel.setVisibility(View.VISIBLE);
				countLabel.setText(countText);
			} else {
				countLabel.setVisibility(View.INVISIBLE);
			}
			if (cr != null) {
				cr.close();
			}
		}
	}

	/**
	 * Like showMonth but sets the selection first; it does not call selectDate, so labels and
	 * paper stay as they were.
	 */
	public final void showMonthOf(int month, int year, int day) {
		CalendarSwitcher.selectedMonth = month;
		CalendarSwitcher.selectedYear = year;
		CalendarSwitcher.selectedDay = day;
		LinearLayout ll = (LinearLayout) this.switcher.getCurrentView();
		ll.removeAllViews();
		this.monthView = new MonthView(appContext, month, year, day);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ll.addView(this.monthView, lp);
		ll.invalidate();
	}

	public final void scrollToNext() {
		int day;
		DiaryUtils.logDebug("wmtest111111***scrollToNext*******" + selectedMonth);
		// Month 12 wraps to 1 of the next year; any other month steps up by one.
		if (CalendarSwitcher.selectedMonth > 11) {
			CalendarSwitcher.selectedMonth = 1;
			CalendarSwitcher.selectedYear = CalendarSwitcher.selectedYear + 1;
		}else{
			CalendarSwitcher.selectedMonth = CalendarSwitcher.selectedMonth + 1;
		}
		if (this.switcher != null) {
			this.switcher.setInAnimation(appContext, R.anim.push_left_in);
			this.switcher.setOutAnimation(appContext, R.anim.push_right_out);
			// The new month goes into the hidden child, which showNext then slides in.
			LinearLayout ll = (LinearLayout) this.switcher.getNextView();
			ll.removeAllViews();
			DiaryUtils.logDebug("wmtest***scrollToNext*******" + selectedMonth);
			// select today in the current month, otherwise the first day
			if(isCurrentMonth(CalendarSwitcher.selectedMonth-1, CalendarSwitcher.selectedYear)){
				// The last two digits of today's key are the day of the month.
				day = Integer.valueOf(DiaryUtils.getTodayKey()).intValue()%100;
			}else{
				day =1;
			}
			// The paper and labels are updated for the chosen day, and the new MonthView
			// highlights the same day.
			selectDate(CalendarSwitcher.selectedMonth, CalendarSwitcher.selectedYear, day);
			this.monthView = new MonthView(appContext,
					CalendarSwitcher.selectedMonth, CalendarSwitcher.selectedYear, day);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll.addView(this.monthView, lp);
			this.switcher.showNext();
		}
	}

	public final void scrollToPrevious() {
		int day;
		// Month 1 wraps to 12 of the previous year.
		if (CalendarSwitcher.selectedMonth <= 1) {
			CalendarSwitcher.selectedMonth = 12;
			CalendarSwitcher.selectedYear = CalendarSwitcher.selectedYear - 1;
		}else{
			CalendarSwitcher.selectedMonth = CalendarSwitcher.selectedMonth - 1;
		}

		if (this.switcher != null) {

			this.switcher.setInAnimation(appContext, R.anim.push_right_in);
			this.switcher.setOutAnimation(appContext, R.anim.push_left_out);
			LinearLayout ll = (LinearLayout) this.switcher.getNextView();
			ll.removeAllViews();
			
			// select today in the current month, otherwise the first day
			if(isCurrentMonth(CalendarSwitcher.selectedMonth-1, CalendarSwitcher.selectedYear)){
				day = Integer.valueOf(DiaryUtils.getTodayKey()).intValue()%100;
			}else{
				day =1 ;
			}
			selectDate(CalendarSwitcher.selectedMonth, CalendarSwitcher.selectedYear, day);
			this.monthView = new MonthView(appContext,
					CalendarSwitcher.selectedMonth, CalendarSwitcher.selectedYear, day);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll.addView(this.monthView, lp);
			
			this.switcher.showPrevious();

		}

	}

	@Override
	public View makeView() {
		// Gives the inner switcher its two children; other methods cast getCurrentView and
		// getNextView to LinearLayout, so the factory must return one.
		LinearLayout layout = new LinearLayout(appContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return layout;
	}

	
	public static void setMonthLabel(TextView monthLabel) {
		CalendarSwitcher.monthLabel = monthLabel;
	}

}
