/*
 * Click handler of an ImageHold's rotate button that replaces its bitmap, frame size and rotation
 * angle in one step and reports the new size.
 */
package com.jaldetec.happydiary_free.paper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/**
 * The rotate button: turns the image a quarter turn clockwise and swaps the shown width and
 * height. The rotated image is written when the stretch bar hides.
 */
final class ImageClickListener implements View.OnClickListener{
	final ImageHold hold;

	ImageClickListener(ImageHold hold)
	{
		this.hold = hold;
	}

	@Override
	public final void onClick(View v)
	{
		Bitmap old = hold.image;
		if (old == null || old.isRecycled())
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		Bitmap rotated = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), matrix, true);
		hold.setImage(rotated);
		// createBitmap can return the source itself, so only a distinct old bitmap is recycled;
		// the shown one must stay alive.
		if (rotated != old)
			old.recycle();
		ViewGroup.LayoutParams params = hold.baseLayout.getLayoutParams();
		int width = params.width;
		// The frame's sides swap: a 300 by 200 frame becomes 200 by 300.
		params.width = params.height;
		params.height = width;
		hold.baseLayout.setLayoutParams(params);
		// Kept in 0, 90, 180 or 270: 270 plus 90 wraps to 0.
		hold.rotation = (hold.rotation + 90) % 360;
		if (hold.holdListener != null)
			hold.holdListener.onSizeChanged(params.width, params.height);
	}
}
