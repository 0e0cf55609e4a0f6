/*
 * Declining to replace an existing backup file sends message 5 to resultHandler, and no backup
 * runs.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.DialogInterface;

final class ReplaceNoListener implements DialogInterface.OnClickListener {
	final BackupManager manager;
	ReplaceNoListener(final BackupManager b) {
		manager = b;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		manager.resultHandler.sendEmptyMessage(5);
	}
}
