/*
 * Feeds the weekday header grid one centred black TextView per entry of the week_name array, read
 * through the owning MonthView's context. The day grid starts its weeks on Sunday, so the array's
 * order decides whether the headers line up with the columns.
 */
package com.jaldetec.happydiary_free.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldetec.happydiary_free.R;

public final class WeekdayAdapter extends BaseAdapter {

	
	String[] weekNames;
	Context context;
	final MonthView monthView;
	public WeekdayAdapter(MonthView monthView, Context context) {
		super();
		this.monthView = monthView;
		this.weekNames = this.monthView.context.getResources().getStringArray(R.array.week_name);
		this.context = context;
	}

	@Override
	public final int getCount() {
		// One header cell per array entry.
		return weekNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return weekNames[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		TextView textView = new TextView(this.context);
		
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		textView.setText(this.weekNames[position]);
		return textView;	
        
	}

}
