/*
 * Cancel handler for the media chooser dialog of a MediaPaper page.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.DialogInterface;

/**
 * A cancelled chooser unblocks the next one. After an insert drop it joins the texts the removed
 * placeholder left as neighbours.
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener{
	final MediaPaper paper;

	CancelDialogListener(MediaPaper paper)
	{
		this.paper = paper;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		paper.dialogBuilder = null;
		// A non-negative selectedIndex means an insert is pending; resetting it to -1 keeps the
		// merge from running a second time.
		if (paper.selectedIndex >= 0) {
			paper.controller.mergeTextAt(paper.selectedIndex);
			paper.selectedIndex = -1;
		}
	}
}
