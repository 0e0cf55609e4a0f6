/*
 * Opens FileExplorer at the external storage root with format 4 and waits for its answer under
 * request code 10. DataActivity.onActivityResult checks both numbers, so they must change
 * together.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.paper.io.FileExplorer;

// 백업 데이터를 선택
final class PickRestoreFileListener implements View.OnClickListener {
	final DataActivity activity;
	PickRestoreFileListener(final DataActivity data) {
		activity = data;
	}
	@Override
	public final void onClick(final View v) {
		final Intent newIntent = new Intent();
		newIntent.setClass(activity, FileExplorer.class);
		final Bundle newBundle = new Bundle();
		newBundle.putString("path", DiaryUtils.externalRoot);
		newBundle.putInt("files format", 4);
		newIntent.putExtras(newBundle);
		activity.startActivityForResult(newIntent, 10);
	}
}
