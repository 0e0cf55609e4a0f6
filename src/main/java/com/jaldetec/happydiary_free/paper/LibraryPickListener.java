/*
 * Positive button of the media chooser; it starts a pick for the paper's current media type.
 */
package com.jaldetec.happydiary_free.paper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * The chooser's library button: images come from the gallery (request 11), or from the file
 * explorer when no gallery is installed; video and audio come from the file explorer (request 10).
 */
final class LibraryPickListener implements DialogInterface.OnClickListener{
	final MediaPaper paper;

	LibraryPickListener(MediaPaper paper)
	{
		this.paper = paper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (paper.mediaType == 1) {
			// Only mediaType 1 tries a gallery pick through ACTION_PICK.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// paper.context must be an Activity for the result to come back through
			// startActivityForResult.
			try {
				((Activity) paper.context).startActivityForResult(intent, 11);
			} catch (ActivityNotFoundException e) {
				// This branch runs when no installed app handles the pick intent.
				paper.openFileExplorer(1);
			}
		} else {
			paper.openFileExplorer(paper.mediaType);
		}
	}
}
