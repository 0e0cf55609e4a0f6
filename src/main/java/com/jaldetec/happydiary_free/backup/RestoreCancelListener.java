/*
 * Backing out of the restore-finished dialog does what its OK button does: it exports the
 * database, only printing an IOException, then sets result 100 and finishes so DataActivity's
 * callers close as well. context must be an Activity, or the cast throws.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.IOException;

final class RestoreCancelListener implements DialogInterface.OnCancelListener {
	final DataActivity activity;
	
	private final Context context;
	RestoreCancelListener(final DataActivity data, final Context ctx) {
		activity = data;
		context = ctx;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		try {
			DiaryUtils.exportDatabase();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		((Activity) context).setResult(100);
		((Activity) context).finish();
	}
}
