/*
 * Pressing OK on the restore-finished dialog exports the database, only printing an IOException,
 * then sets result 100 and finishes so DataActivity's callers close too. context must be an
 * Activity, or the cast throws.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.IOException;

final class RestoreOkListener implements DialogInterface.OnClickListener {
	final DataActivity activity;
	
	private final Context context;
	RestoreOkListener(final DataActivity data, final Context ctx) {
		activity = data;
		context = ctx;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int i) {
		try {
			DiaryUtils.exportDatabase();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		((Activity) context).setResult(100);
		((Activity) context).finish();
	}
}
