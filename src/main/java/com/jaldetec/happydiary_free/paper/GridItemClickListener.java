/*
 * Item-click handler of the emoticon grid; the grid position indexes PaperImages.codes.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;
import android.widget.AdapterView;

/**
 * Inserts the tapped emoticon's code at the caret of the focused text.
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener{
	final MediaPaper paper;

	GridItemClickListener(MediaPaper paper)
	{
		this.paper = paper;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		View f = paper.findFocus();
		if (f instanceof MyEditText) {
			MyEditText edit = (MyEditText) f;
			String code = PaperImages.codes[position];
			// getSelectionStart and getSelectionEnd give -1 when there is no selection, so both
			// are clamped to 0, and the pair may be reversed, hence the min and max below. For
			// example, text "ab" with the caret at 1 and the code "[sad]" becomes "a[sad]b" with
			// the caret at 6.
			int start = Math.max(edit.getSelectionStart(), 0);
			int end = Math.max(edit.getSelectionEnd(), 0);
			StringBuilder text = new StringBuilder(edit.getText().toString());
			text.replace(Math.min(start, end), Math.max(start, end), code);
			edit.formatText(text);
			edit.setSelection(Math.min(start, end) + code.length());
		}
	}
}
