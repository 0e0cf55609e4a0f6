/*
 * Sends message 5 to the handler stored by the last backupDiaries call when OK is pressed;
 * resultHandler must already be set.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.DialogInterface;

// 일기가 없을 경우
final class NoDiaryOkListener implements DialogInterface.OnClickListener {
	final BackupManager manager;
	NoDiaryOkListener(final BackupManager b) {
		manager = b;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		manager.resultHandler.sendEmptyMessage(5);
	}
}
