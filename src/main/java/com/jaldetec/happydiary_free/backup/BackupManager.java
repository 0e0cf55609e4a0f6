/*
 * Packs the diary folders in a chosen date range into a zip archive named with a .backup
 * extension, stored in a directory on external storage. backupDiaries puts the two dates in order,
 * finds the matching diaries, builds the file name, then either starts BackupTask behind a
 * progress dialog or first asks whether to replace an existing file. When no backup runs because
 * the user declines or no diary matches, the dialog listeners send message 5 to resultHandler. The
 * fields set by each backupDiaries call (names, file name, handler, confirmation flag) are read
 * later by BackupTask and by the listeners.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// 일기 백업하는 것을 관리
public final class BackupManager {

	// 백업을 하기 위한 일기명
	String lastDiaryName = null;
	String firstDiaryName = null;

	// backup 파일명
	String backupFileName = null;

	// 백업하는 일기 날자
	private String dateRangeText = null;

	private String appName = null;

	// 백업하는 디렉토리
	String backupDir = null;

	boolean replaceConfirmed = false;

	Handler resultHandler = null;

	/**
	 * appName is the text after the last '.' in currentDiaryDir, without a trailing separator; for
	 * example "/mnt/a.b.Notes/" gives "Notes", and backupDir becomes the external storage root
	 * plus "/Notes_backup".
	 */
	public BackupManager() {
		appName = DiaryUtils.currentDiaryDir;

		// App Name 뽑아낸다.
		int index = appName.lastIndexOf(".");

		int len = appName.length();
		int end = appName.endsWith(File.separator) ? len - 1 : len;

		appName = appName.substring(index + 1, end);

		backupDir = Environment.getExternalStorageDirectory().toString() + "/"
				+ appName + "_backup";
	}

	/**
	 * Adds prefix+addFile to the zip under the relative name addFile, recursing into directories.
	 * It returns 0 on success, -1 when there is no stream, and -2 when the disk check fails, and
	 * the first nonzero result stops the walk.
	 */
	final int addToZip(final String prefix, final String addFile,
			final ZipOutputStream mZip) throws IOException {

		if (mZip == null) {
			return -1;
		}

		// This check runs before every file and folder, so a storage problem part way through
		// stops the walk and leaves a partial archive.
		if (DiaryUtils.checkDiskSpace() != 0) {
			return -2;
		}

		final File mFile = new File(prefix + addFile);
		if (mFile.isFile()) {
			// 파일인면
			final ZipEntry mZipEntry = new ZipEntry(addFile);
			FileInputStream fis = new FileInputStream(mFile);
			try {
				mZip.putNextEntry(mZipEntry);

				byte[] buf = new byte[4096];
				int bytesRead;
				while ((bytesRead = fis.read(buf)) != -1) {
					mZip.write(buf, 0, bytesRead);
				}
			} finally {
				// The input is closed even if writing fails; closeEntry runs only after a complete
				// copy.
				fis.close();
			}

			mZip.closeEntry();
			return 0;
		}

		String[] mChild = mFile.list();
		// An empty folder still gets an entry whose name ends with the separator, so it appears in
		// the archive.
		if (mChild.length <= 0) {
			// an empty folder
			ZipEntry emptyZip = new ZipEntry(addFile + File.separator);
			mZip.putNextEntry(emptyZip);
			mZip.closeEntry();
		}

		for (int i = 0; i < mChild.length; i++) {
			final int ret = addToZip(prefix, addFile + File.separator + mChild[i], mZip);
			if (ret != 0) {
				return ret;
			}
		}

		return 0;
	}

	/**
	 * The progress dialog is indeterminate and cannot be cancelled; BackupTask does the work
	 * asynchronously and is expected to end it through dismissProgress.
	 */
	final void startBackup(final Context context) {
		// start progress
		progressDialog = ProgressDialog.show(context, "",
				context.getString(R.string.backup_wait, ""), true, false);

		new BackupTask(this, context).execute(new Void[0]);
	}

	ProgressDialog progressDialog = null;

	/**
	 * Synchronized and nulls the field, so a second call does nothing.
	 */
	final synchronized void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public final String getBackupDir() {
		return backupDir;
	}

	// 일기 백업하기
	public final void backupDiaries(final Context context, Date from,
			Date to, final boolean confirmed, final Handler aHandler) {

		resultHandler = aHandler;
		replaceConfirmed = confirmed;

		// 교체
		if (!from.after(to)) {
			final Date temp = from;
			from = to;
			to = temp;
		}

		// getMonth is zero-based, hence +1. The suffixes 00 and 99 widen each day key so the
		// bounds cover every diary name that starts with that day's key.
		final String startDate = DiaryUtils.formatDateKey(to.getDate(),
				to.getMonth() + 1, to.getYear())
				+ "00";
		final String endDate = DiaryUtils.formatDateKey(from.getDate(),
				from.getMonth() + 1, from.getYear())
				+ "99";

		// No dialog and no handler message are produced when the diary directory is missing.
		final File editorSource = new File(DiaryUtils.currentDiaryDir);
		if (!editorSource.exists()) {
			return;
		}

		// Create backup directory
		final File backupDirectory = new File(backupDir);
		if (!backupDirectory.exists()) {
			backupDirectory.mkdirs();
		}

		// 시작일~마지막일 간의 일기목록 구하기
		final Cursor cursor = DiaryUtils.getDiaryDatabase(context)
				.findDiariesInRange(startDate, endDate);
		// Only when at least one diary falls in the range.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			lastDiaryName = cursor.getString(cursor
					.getColumnIndex("DiaryName"));
			cursor.moveToFirst();
			firstDiaryName = cursor.getString(cursor
					.getColumnIndex("DiaryName"));

			// <앱이름>yyyyMMdd_yyyyMMdd.backup 형태
			backupFileName = appName
					+ new SimpleDateFormat("yyyyMMdd")
							.format(DiaryUtils.parseDiaryDate(startDate))
					+ "_"
					+ new SimpleDateFormat("yyyyMMdd")
							.format(DiaryUtils.parseDiaryDate(endDate))
					+ ".backup";
			dateRangeText = (new SimpleDateFormat("yyyy/MM/dd")
					.format(DiaryUtils.parseDiaryDate(startDate)))
					+ "-"
					+ (new SimpleDateFormat("yyyy/MM/dd")
							.format(DiaryUtils.parseDiaryDate(endDate)));
			cursor.close();

			// 파일이 있는지 판단
			final File backupFile = new File(backupDir + File.separator
					+ backupFileName);
			// An existing file leads to a question: Yes starts the backup, while No or cancel send
			// message 5.
			if (!backupFile.exists()) {
				startBackup(context);
			} else {
				// 대화상자 보여주기
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.app_name)
						.setMessage(
								context.getString(
										R.string.replace_backupFile_question,
										dateRangeText))
						.setPositiveButton(R.string.yes,
								new ReplaceYesListener(this, context))
						.setNegativeButton(R.string.no, new ReplaceNoListener(this))
						.setCancelable(true)
						.setOnCancelListener(new ReplaceCancelListener(this))
						.show();
			}
		} else { // 해당하는 일기가 없어서
			// Both OK and cancel send message 5.
			new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.app_name)
					.setMessage(R.string.backup_no_diary_in_dates)
					.setPositiveButton(R.string.alert_dialog_ok,
							new NoDiaryOkListener(this))
					.setCancelable(true)
					.setOnCancelListener(new NoDiaryCancelListener(this)).show();
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Meaningful only after backupDiaries has found diaries and set backupFileName.
	 */
	public final String getBackupFilePath() {
		return backupDir + File.separator + backupFileName;
	}

}
