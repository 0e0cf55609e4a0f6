/*
 * Shows a month as two grids from the calendar layout: a weekday header fed by WeekdayAdapter and
 * a day grid fed by DayGridAdapter. buildMonth replaces both adapters; it runs from the
 * constructor and again when DayClickListener handles a tap, so the grid redraws with the new
 * selection. The context must be an Activity, since buildMonth casts it to read display metrics.
 */
package com.jaldetec.happydiary_free.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.jaldetec.happydiary_free.R;

public final class MonthView extends FrameLayout {
	
	private GridView weekGrid;
	private GridView dayGrid;
	Context context;
	private String selectedDiary = null;
	private DayGridAdapter dayAdapter = null;
	
	public MonthView(Context context, int monthIndex, int year, int day) {
		super(context);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.calendar, this);
		this.dayGrid = ((GridView)this.findViewById(R.id.gridview));
		this.weekGrid = ((GridView)this.findViewById(R.id.weekview));
		this.buildMonth(monthIndex, year, day);
	}
	
	/**
	 * The value passed as monthIndex is a 1-based month; MonthAdapter subtracts one.
	 */
	final void buildMonth(int monthIndex, int year, int day) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)(this.context)).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		this.weekGrid.setAdapter(new WeekdayAdapter(this, this.context));
		this.dayAdapter = new DayGridAdapter(this, this.context, monthIndex,
				year, day, displayMetrics);
		this.dayGrid.setAdapter(this.dayAdapter);
	}
	/**
	 * Receives the selected day's key from each new DayGridAdapter.
	 */
	public final void setSelectedDiary(String date) {
		this.selectedDiary = date;
	}
}
