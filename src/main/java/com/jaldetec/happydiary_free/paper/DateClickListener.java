/*
 * Click handler shared by a page's date bar and its media views, which are told apart by view id.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;

import com.jaldetec.happydiary_free.R;

/**
 * A tap on the date bar in edit mode opens the date dialog; a tap on a media item opens it.
 */
final class DateClickListener implements View.OnClickListener{
	final MediaPaper paper;

	DateClickListener(MediaPaper paper)
	{
		this.paper = paper;
	}

	@Override
	public final void onClick(View v)
	{
		if (v.getId() == R.id.paper_date_linear) {
			// Outside edit mode a tap on the date bar does nothing.
			if (paper.editMode())
				paper.onCreateDialog().show();
		} else {
			paper.openMedia(v);
		}
	}
}
