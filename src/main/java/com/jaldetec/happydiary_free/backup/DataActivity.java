/*
 * Builds the hub screen with a backup button and a restore button. For a restore,
 * PickRestoreFileListener opens a file explorer with request code 10 and format 4.
 * onActivityResult checks those same numbers and asks for confirmation before handing the path to
 * RestoreClickListener. Result code 100 closes screens in a chain: any child that returns 100
 * makes this activity also set 100 and finish. A media receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jaldetec.happydiary_free.DiaryMediaReceiver;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

// 백업과 데이터 복구를 하기 위한 Activity
public class DataActivity extends Activity {

	private View rootLayout = null;
	private Button backupButton = null;
	private Button restoreButton = null;

	ProgressDialog progressDialog = null;

	/**
	 * Synchronized and nulls the field, so repeated calls are harmless.
	 */
	final synchronized void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 복구 완료 메시지 보여주기
	static void showRestoreFinishDialog(final DataActivity activity,
			final Context context) {
		// Both OK and cancel use listeners that export the database, set result 100 and finish.
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.app_name)
				.setMessage(R.string.restore_finish_msg)
				.setPositiveButton(R.string.alert_dialog_ok,
						new RestoreOkListener(activity, context))
				.setCancelable(true)
				.setOnCancelListener(new RestoreCancelListener(activity, context))
				.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// This check comes before the request code, so 100 from any child closes this screen too.
		if (resultCode == 100) {
			setResult(100);
			finish();
		} else {
			// 10 is the request code used by PickRestoreFileListener.
			if (requestCode == 10) {
				if (resultCode == RESULT_OK) {
					// 파일을 선택하면
					final String filepath = data.getStringExtra("path");
					int type = data.getIntExtra("files format", 0);
					// Format 4 matches what PickRestoreFileListener asks for. Any other type, or a
					// missing path, is ignored with no message, and the confirmation has only an
					// OK button.
					if (type == 4 && filepath != null) {
						// 백업 파일에서 데이터를 복구한다는 메시지
						new AlertDialog.Builder(this)
								.setIcon(R.drawable.icon)
								.setTitle(R.string.app_name)
								.setMessage(R.string.restore_alart)
								.setPositiveButton(R.string.alert_dialog_ok,
										new RestoreClickListener(this, filepath))
								.show();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.data_activity);

		rootLayout = findViewById(R.id.root_layout);
		backupButton = (Button) findViewById(R.id.backup_btn);
		restoreButton = (Button) findViewById(R.id.restore_btn);

		if (rootLayout != null) {
			rootLayout.setBackgroundResource(ThemeHelper.getInstance(this)
					.getBackgroundResource());
		}

		if (backupButton != null) {
			backupButton.setOnClickListener(new BackupEntryClickListener(this));
		}

		if (restoreButton != null) {
			restoreButton.setOnClickListener(new PickRestoreFileListener(this));
		}

		// Same media filter as BackupActivity, with the file scheme required to match.
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		iFilter.addDataScheme("file");
		this.registerReceiver(mediaSharedReceiver, iFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mediaSharedReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mediaSharedReceiver = new DiaryMediaReceiver(
			this);

	Handler handler = new DataActivityHandler(this);

}
