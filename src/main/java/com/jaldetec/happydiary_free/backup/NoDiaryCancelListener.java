/*
 * When the no-diary dialog is backed out of, sends message 5 to the handler stored by the last
 * backupDiaries call, the same as the OK button.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.DialogInterface;

final class NoDiaryCancelListener implements DialogInterface.OnCancelListener {
	final BackupManager manager;
	NoDiaryCancelListener(final BackupManager b) {
		manager = b;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		manager.resultHandler.sendEmptyMessage(5);
	}
}
