/*
 * Restores diaries from a backup zip. It checks free space, unzips into a timestamped temporary
 * folder, copies Backup.db into the app's databases folder, and reads every diary row from it.
 * Then, inside one transaction, it moves each diary's "~mp" folder into place and replaces that
 * diary's row and image rows in the main database. Results go to the caller's Handler: 7 for too
 * little space, 8 for an unusable backup, and 3 when finished. tempDir and handler are static, so
 * only one restore can run at a time.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.database.ImageEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class RestoreHelper {
	// 복구 정보가 있는 임시 디렉토리
	private static String tempDir = null;

	/**
	 * The size comes from available() on a fresh stream; a missing file gives 0.
	 */
	private static long readFileSize(final File backupF) {
		long len = 0;
		FileInputStream fis = null;

		if (backupF.exists()) {
			try {
				fis = new FileInputStream(backupF);
			} catch (final FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				len = fis.available();
				fis.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		return len;
	}

	// 복구하기
	public static void restoreBackup(final Context context, final String filePath,
			final Handler aHandler) {
		handler = aHandler;
		// absolute file path
		final File backupF = new File(filePath);

		final long backupLen = readFileSize(backupF);

		// 50M 이상 여유 공간이 있는지 확인하기
		final long left = DiaryUtils.getExternalFreeSpace();
		// Needs the backup size plus 50 MB; for example, a 10 MB backup needs more than 60 MB
		// free.
		if (left <= (backupLen + 50 * 1024 * 1024)) {
			handler.sendEmptyMessage(7);
			return;
		}

		final long t0 = System.currentTimeMillis();
		// The timestamp makes the name unique. With no separator added, currentDiaryDir must end
		// with one, as the later path joins also assume.
		tempDir = DiaryUtils.currentDiaryDir + "temp_" + Long.toString(t0);

		// Create tempDir
		final File tempDirF = new File(tempDir);
		// Clears anything left at the same path before it is reused.
		if (tempDirF.exists()) {
			DiaryUtils.deletePaperDir(tempDir);
		}
		tempDirF.mkdirs();

		// Unzip works
		final long t1 = System.currentTimeMillis();
		boolean ret = false;
		// A missing backup file leaves ret false and ends in message 8.
		if (backupF.exists()) {
			try {
				DiaryUtils.unzip(filePath, tempDir);
				ret = true;
			} catch (final Exception ex) {
				ex.printStackTrace();
				ret = false;
			}
		}
		final long t2 = System.currentTimeMillis();
		DiaryUtils.logDebug("restore unzip " + (t2 - t1));

		// database copy works
		if (ret) {
			try {
				final StringBuilder ssb = new StringBuilder(tempDir);
				ssb.append(File.separator).append("Backup.db");
				// A zip with no Backup.db throws FileNotFoundException here, which also ends in
				// message 8.
				copyBackupDb(ssb.toString());
			} catch (final IOException e) {
				e.printStackTrace();
				ret = false;
			}
		}
		// Not a backup (bad zip or no Backup.db): nothing is restored, and message 8 reports it.
		if (!ret) {
			DiaryUtils.deletePaperDir(tempDir);
			handler.sendEmptyMessage(8);
			return;
		}

		int i = 0;
		final BackupDatabase bDb = new BackupDatabase(context);
		final Cursor cursor = bDb.queryDiaryTags();
		// All rows are read into memory so the backup cursor is closed before the main database is
		// changed.
		final ArrayList<DiaryEntry> diaries = new ArrayList<DiaryEntry>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			DiaryEntry de = null;
			do {
				de = new DiaryEntry();
				de.setDiaryName(cursor
						.getString(cursor.getColumnIndex("DiaryName")));
				de.setDiaryTitle(cursor
						.getString(cursor.getColumnIndex("DiaryTitle")));
				de.setMediaType(cursor
						.getString(cursor.getColumnIndex("MediaType")));
				de.setMediaPath(cursor
						.getString(cursor.getColumnIndex("MediaPath")));

				diaries.add(de);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		final DiaryDao diaryDatabase = DiaryUtils.getDiaryDatabase(context);
		// Start to restore
		diaryDatabase.beginTransaction();
		if (diaries.size() > 0) {
			for (i = 0; i < diaries.size(); i++) {
				final DiaryEntry diary = diaries.get(i);
				final String currDiaryName = diary.getDiaryName();

				// if file existed
				final StringBuilder currPath = new StringBuilder(tempDir);
				currPath.append(File.separator).append(currDiaryName)
						.append("~mp");
				final File tempFile = new File(currPath.toString());
				// Both paths are checked in canonical form, so a diary name containing ".." or
				// separators that escapes either folder is skipped.
				if (!isWithinDir(tempDir, tempFile)
						|| !isWithinDir(DiaryUtils.currentDiaryDir, new File(
								DiaryUtils.currentDiaryDir + currDiaryName
										+ "~mp"))) {
					continue;
				}
				// Diaries with no folder in the backup are skipped, and their database rows are
				// left as they are.
				if (tempFile.exists()) {
					final StringBuilder backupPath = new StringBuilder(
							DiaryUtils.currentDiaryDir);
					backupPath.append(currDiaryName).append("~mp");

					final File backupFile = new File(backupPath.toString());
					if (backupFile.exists()) {
						DiaryUtils.deletePaperDir(backupPath.toString());
					} else {
						backupFile.mkdirs();
					}

					tempFile.renameTo(backupFile);

					// Delete then insert, so the restored row replaces the old one instead of
					// adding a duplicate.
					diaryDatabase.deleteDiary(currDiaryName);
					diaryDatabase.insertDiary(diary);

					// Old image rows are removed before the backup's rows for this diary are
					// inserted.
					diaryDatabase.deleteImageByTitle(currDiaryName);

					final Cursor imageCursor = bDb.queryImagesByTitle(diary
							.getDiaryName());
					if (imageCursor != null && imageCursor.getCount() > 0) {
						do {
							final String imagePath = imageCursor
									.getString(imageCursor
											.getColumnIndex("ImagePath"));
							final ImageEntry image = new ImageEntry();
							image.setTitle(currDiaryName);
							image.setImagePath(imagePath);
							diaryDatabase.insertImage(image);
						} while (imageCursor.moveToNext());
					}
					if (imageCursor != null) {
						imageCursor.close();
					}
				} else
					continue;
			}
		}
		diaryDatabase.endTransaction();

		final long t3 = System.currentTimeMillis();
		DiaryUtils.logDebug("restore insert db " + (t3 - t2));

		final String DB_PATH = "/data/data/"
				+ "com.jaldetec.happydiary_free" + "/databases/";
		// The backup database is closed before its file is deleted.
		BackupDatabase.helper.close();
		final File tempDBFile = new File(DB_PATH + "Backup.db");
		if (tempDBFile.exists()) {
			tempDBFile.delete();
		}

		// delete tempDir
		if (tempDirF.exists()) {
			DiaryUtils.deletePaperDir(tempDir);
		}

		handler.sendEmptyMessage(3);
	}

	private static Handler handler = null;

	/**
	 * The added separator stops sibling folders from matching; base "/a/b" does not accept
	 * "/a/bc/x". An IOException counts as outside.
	 */
	private static boolean isWithinDir(final String baseDir, final File file) {
		try {
			final String base = new File(baseDir).getCanonicalPath()
					+ File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Throws FileNotFoundException when the extracted file is missing, and otherwise overwrites
	 * Backup.db in the databases folder. Both streams are closed even if the copy fails.
	 */
	private static void copyBackupDb(final String dbPath) throws IOException {
		final File dbFile = new File(dbPath);
		if (!dbFile.exists())
			throw new FileNotFoundException(dbPath);
		final InputStream myInput = new FileInputStream(dbFile);

		final String DB_PATH = "/data/data/"
				+ "com.jaldetec.happydiary_free" + "/databases/";
		final File destDB = new File(DB_PATH + "Backup.db");
		if (destDB.exists()) {
		}

		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(DB_PATH + "Backup.db");
			final byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			if (myOutput != null) {
				myOutput.close();
			}
			myInput.close();
		}
	}

}
