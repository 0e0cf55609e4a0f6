/*
 * Second-button handler of the media chooser; the label resource it was built with picks the
 * action.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.DialogInterface;

import com.jaldetec.happydiary_free.R;

/**
 * The chooser's second button: the camera for images and video, the microphone for audio.
 */
final class NegativePickListener implements DialogInterface.OnClickListener{
	final MediaPaper paper;
	private final int resId;

	NegativePickListener(MediaPaper paper, int resId)
	{
		this.paper = paper;
		this.resId = resId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any other resId makes the button do nothing.
		if (resId == R.string.fromcam) {
			// mediaType 1 captures an image; any other value captures video.
			if (paper.mediaType == 1)
				paper.captureImage();
			else
				paper.captureVideo();
		} else if (resId == R.string.frommic) {
			// No activity result follows a recording, so the chooser is unblocked here.
			paper.dialogBuilder = null;
			paper.recordAudio();
		}
	}
}
