/*
 * Builds the screen where the user picks a date range and starts a backup. onCreate reads every
 * diary row, takes the first row's date as the end date and the last row's as the start date, and
 * shows both on the date buttons. Each click listener is given this activity, so they share its
 * date fields, its Handler and the single BackupManager that getBackupManager creates on first
 * use. A media receiver is registered in onCreate and unregistered in onDestroy, and onResume
 * rechecks storage each time the screen returns.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryMediaReceiver;
import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

// 여러개를 골라서 백업하기
public class BackupActivity extends Activity {
	private View rootLayout = null;

	Button startDateButton = null;
	Button endDateButton = null;

	private Button okButton = null;

	ImageView deleteButton = null;

	private TextView savePathText = null;

	// 최초 일기와 마지막 일기 날자
	Date startDate = null;
	Date endDate = null;

	boolean pending = false;

	private BackupManager backupManager = null;

	/**
	 * Created on first use and then reused, so the file path shown in the finish dialog is the one
	 * set by the latest backupDiaries call on this same instance.
	 */
	final BackupManager getBackupManager() {
		if (backupManager == null) {
			backupManager = new BackupManager();
		}
		return backupManager;
	}

	// 백업 완료 메시지 보여주기
	static void showBackupFinishDialog(final BackupActivity activity,
			final Context context, final boolean restart) {
		// restart only chooses the message text; both messages are filled with the full backup
		// file path.
		final int msgId = restart ? R.string.backup_finish_restart_msg
				: R.string.backup_finish_msg;
		// The OK button and a back-button cancel both receive the same activity, restart flag and
		// context, so either way of closing the dialog reaches the exit listeners.
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.app_name)
				.setMessage(
						context.getString(msgId, activity.getBackupManager()
								.getBackupFilePath()))
				.setPositiveButton(R.string.alert_dialog_ok,
						new BackupExitOnClickListener(activity, restart, context))
				.setCancelable(true)
				.setOnCancelListener(
						new BackupExitOnCancelListener(activity, restart,
								context)).show();
	}

	// 날자를 맞춤형식으로 변환
	static String formatDate(final Date date) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
		// pattern gives a four-digit year, then two-digit month and day, separated by slashes.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.backup_activity);

		rootLayout = findViewById(R.id.root_layout);

		startDateButton = (Button) findViewById(R.id.startdate_btn);
		endDateButton = (Button) findViewById(R.id.enddate_btn);
		okButton = (Button) findViewById(R.id.ok_btn);
		deleteButton = (ImageView) findViewById(R.id.select_delete_btn);
		savePathText = (TextView) findViewById(R.id.backup_save_path_text);

		rootLayout.setBackgroundResource(ThemeHelper.getInstance(this)
				.getBackgroundResource());

		// 최초 일기와 마지막 일기 날자 출력하기
		final Cursor cursor = DiaryUtils.getDiaryDatabase(this)
				.queryAllDiaries();

		// With no diaries, both dates stay null and the buttons keep their layout text.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The first row becomes endDate and the last row becomes startDate, so the range
			// depends on the row order that queryAllDiaries returns.
			endDate = DiaryUtils.parseDiaryDate(cursor.getString(cursor
					.getColumnIndex("DiaryName")));
			cursor.moveToLast();
			startDate = DiaryUtils.parseDiaryDate(cursor.getString(cursor
					.getColumnIndex("DiaryName")));
		}
		// The cursor is closed whether or not it had rows.
		if (cursor != null) {
			cursor.close();
		}

		if (startDateButton != null) {
			if (startDate != null) {
				String dateText = formatDate(startDate);
				startDateButton.setText(dateText);
			}

			startDateButton
					.setOnClickListener(new StartDateClickListener(this));
		}

		if (endDateButton != null) {
			if (endDate != null) {
				String dateText = formatDate(endDate);
				endDateButton.setText(dateText);
			}

			endDateButton.setOnClickListener(new EndDateClickListener(this));
		}

		if (deleteButton != null) {
			deleteButton
					.setOnClickListener(new ImageToggleClickListener(this));
		}

		if (savePathText != null) {
			// Shows the directory that the BackupManager constructor derived from the diary
			// directory.
			savePathText.setText(getString(R.string.backup_save_path,
					getBackupManager().getBackupDir()));
		}

		if (okButton != null) {
			okButton.setOnClickListener(new BackupClickListener(this));
		}

		// Media broadcasts carry a file: data URI, so without the data scheme the filter would not
		// match ACTION_MEDIA_SHARED.
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		iFilter.addDataScheme("file");
		this.registerReceiver(mediaSharedReceiver, iFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mediaSharedReceiver);

		super.onDestroy();
	}

	/**
	 * Field initializers run before onCreate, so the receiver already exists when it is
	 * registered.
	 */
	private BroadcastReceiver mediaSharedReceiver = new DiaryMediaReceiver(
			this);

	@Override
	protected void onResume() {
		super.onResume();
		// check disk space
		if (DiaryUtils.checkDiskSpace() < 0) {
			DiaryUtils.showSdcardDialog(this);
		}

	}

	Handler handler = new BackupActivityHandler(this);

}
