/*
 * Rechecks storage when Yes is pressed, because the card can be removed while the dialog is open.
 * A negative result only shows the storage dialog; otherwise the backup starts using the file name
 * that is already set.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.Context;
import android.content.DialogInterface;

import com.jaldetec.happydiary_free.DiaryUtils;

// 바꾸기
final class ReplaceYesListener implements DialogInterface.OnClickListener {
	final BackupManager manager;
	
	private final Context context;

	ReplaceYesListener(final BackupManager b, final Context ctx) {
		manager = b;

		context = ctx;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// sdcard가 있는지 확인
		if (DiaryUtils.checkDiskSpace() < 0) {
			DiaryUtils.showSdcardDialog(context);
		} else {
			manager.startBackup(context);
		}
	}
}
