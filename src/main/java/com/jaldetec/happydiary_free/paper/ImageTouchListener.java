/*
 * Touch handler for an ImageHold's stretch handles. A down event records the raw finger position.
 * Each move turns the change since the last event into a new size for the hold's baseLayout,
 * clamped to fixed limits. Up or cancel reports the final size and position to the hold's
 * listener. It returns true for every event, so the handle keeps the whole gesture.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaldetec.happydiary_free.R;

/**
 * Shared by the five stretch handles: dragging a side handle changes the width, the bottom
 * centre handle the height and a corner handle both.
 */
final class ImageTouchListener implements View.OnTouchListener{
	final ImageHold hold;

	/** Smallest side, and the tallest an image is shown (as when it is added). */
	private static final int MIN_SIZE = 40;
	private static final int MAX_HEIGHT = 700;

	ImageTouchListener(ImageHold hold)
	{
		this.hold = hold;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Raw screen coordinates stay stable while the frame under the finger is being resized,
		// unlike coordinates relative to the view.
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		ViewGroup.LayoutParams params = hold.baseLayout.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hold.lastRawX = rawX;
			hold.lastRawY = rawY;
			// Keeps the scroll view and the drag layer from taking the gesture.
			if (hold.getParent() != null)
				hold.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = rawX - hold.lastRawX;
			int dy = rawY - hold.lastRawY;
			int width = params.width;
			int height = params.height;
			switch (v.getId()) {
			case R.id.center_left_btn:
				// A left handle grows the width when moved left: a dx of -20 adds 20.
				width -= dx;
				break;
			case R.id.center_right_btn:
				width += dx;
				break;
			case R.id.bottom_center_btn:
				height += dy;
				break;
			case R.id.bottom_left_btn:
				width -= dx;
				height += dy;
				break;
			case R.id.bottom_right_btn:
				width += dx;
				height += dy;
				break;
			}
			// The width is capped at the hold's own width. That width is 0 before the first
			// layout, and then no cap applies. For example, 1000 in a 720-wide hold gives 720.
			int maxWidth = hold.getWidth() > 0 ? hold.getWidth() : width;
			params.width = Math.max(MIN_SIZE, Math.min(width, maxWidth));
			// The height is clamped to 40..700, so 800 gives 700 and 30 gives 40.
			params.height = Math.max(MIN_SIZE, Math.min(height, MAX_HEIGHT));
			hold.baseLayout.setLayoutParams(params);
			// Storing the position on each move makes dx and dy incremental rather than totals
			// since the down event.
			hold.lastRawX = rawX;
			hold.lastRawY = rawY;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (hold.holdListener != null) {
				hold.holdListener.onSizeChanged(params.width, params.height);
				hold.holdListener.onPositionChanged(hold.baseLayout.getLeft(), hold.baseLayout.getTop());
			}
			break;
		}
		return true;
	}
}
