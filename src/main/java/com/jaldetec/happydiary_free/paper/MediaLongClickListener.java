/*
 * Long-press handler for a page's toolbar buttons and item views.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;

import com.jaldetec.happydiary_free.R;

/**
 * In edit mode a long press on a toolbar button drags a placeholder to insert at, and a long press
 * on an item drags the item to move or delete it.
 */
final class MediaLongClickListener implements View.OnLongClickListener{
	final MediaPaper paper;

	MediaLongClickListener(MediaPaper paper)
	{
		this.paper = paper;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		// Returning false outside edit mode leaves the long press unconsumed.
		if (!paper.editMode())
			return false;
		switch (v.getId()) {
		case R.id.imageButton:
		case R.id.videoButton:
		case R.id.recordButton:
			// A placeholder is built for the pressed button and set as the drag source before
			// startDrag is called.
			View placeholder = paper.controller.createButtonView(v.getId());
			paper.dragLayer.setDragSourceView(placeholder);
			paper.dragLayer.startDrag(v, PaperUtils.DRAG_TYPE_INSERT);
			break;
		default:
			// The emoticon grid is hidden before an item is moved.
			paper.hideEmotionGrid();
			paper.dragLayer.startDrag(v, PaperUtils.DRAG_TYPE_MOVE);
			break;
		}
		return true;
	}
}
