/*
 * Runs a backup on a worker thread. It copies the Diary.db rows whose names fall between the
 * manager's lastDiaryName and firstDiaryName into Backup.db, moves that file into the diary
 * folder, then zips it with each matching diary's media folder into the manager's backup file,
 * publishing a counter per diary. The background step returns 0, -1 or -2, and onPostExecute turns
 * the last two into an error dialog. On success it sends 4 to the manager's result handler and,
 * when replaceConfirmed is set, deletes the backed-up diaries and their media.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.zip.ZipOutputStream;

final class BackupTask extends AsyncTask {
    /**
     * Supplies the name bounds, backup folder and file name, flags, progress dialog, result
     * handler and zip helper.
     */
    final BackupManager settings;
    Context context = null;

    BackupTask(BackupManager settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Result is 0 on success, -1 when space is short or addToZip returns -2, and -2 when
        // copying or zipping throws.
        Integer integer;
        // Any nonzero space result ends the task here with -1, before any file is touched.
        if (DiaryUtils.checkDiskSpace() != 0) {
            integer = Integer.valueOf(-1);
        } else {
            System.currentTimeMillis();
            // Opening BackupDatabase creates Backup.db if needed; after the rows are copied, the
            // static helper closes the file so it can be copied byte by byte.
            BackupDatabase ld = new BackupDatabase(context);
            ld.importDiaryRange(settings.lastDiaryName, settings.firstDiaryName);
            BackupDatabase.helper.close();
            // Move the exported Backup.db into the diary folder so it can be zipped
            try {
                File file = new File("/data/data/com.jaldetec.happydiary_free/databases/Backup.db");
                if (file.exists())
                {
                    InputStream inputstream = new FileInputStream(file);
                    OutputStream outputstream = null;
                    try
                    {
                        outputstream = new FileOutputStream((new StringBuilder(String.valueOf(DiaryUtils.currentDiaryDir))).append("Backup.db").toString());
                        // Chunks are read until read returns -1, so a 2500-byte file might be
                        // copied as 1024, 1024 and 452 bytes.
                        byte abyte0[] = new byte[1024];
                        do
                        {
                            int i = inputstream.read(abyte0);
                            if (i <= 0)
                            {
                                outputstream.flush();
                                outputstream.close();
                                inputstream.close();
                                // The source is removed only after a complete copy; the result of
                                // the delete is only logged.
                                boolean flag = file.delete();
                                DiaryUtils.logDebug((new StringBuilder("rtn = ")).append(flag).toString());
                                break;
                            }
                            outputstream.write(abyte0, 0, i);
                        } while (true);
                    }
                    finally
                    {
                        // Closes both streams also when the copy fails; a second close does nothing.
                        inputstream.close();
                        if (outputstream != null)
                            outputstream.close();
                    }
                }
            }
            catch(IOException ioexception) {
                ioexception.printStackTrace();
                return Integer.valueOf(-2);
            }
            File backupDir = new File(settings.backupDir);
            // These are the diaries in the same name bounds as the copied rows; when there are
            // none, no zip is written and the task still returns 0.
            Cursor cursor = DiaryUtils.getDiaryDatabase(context).findDiariesInRange(settings.lastDiaryName, settings.firstDiaryName);
            if (cursor != null && cursor.getCount() > 0) {
                FileOutputStream fileoutputstream = null;
                ZipOutputStream zipoutputstream = null;
                try
                {
                    fileoutputstream = new FileOutputStream(new File(backupDir, settings.backupFileName));
                    zipoutputstream = new ZipOutputStream(fileoutputstream);
                    File backupDbFile = new File((new StringBuilder(String.valueOf(DiaryUtils.currentDiaryDir))).append("Backup.db").toString());
                    if (backupDbFile.exists())
                    {
                        // A -2 from addToZip ends the backup with -1, which onPostExecute shows as
                        // the no-free-space message after deleting the partial zip.
                        if (settings.addToZip((new StringBuilder(String.valueOf(backupDbFile.getParent()))).append(File.separator).toString(), backupDbFile.getName(), zipoutputstream) == -2)
                        {
                            zipoutputstream.finish();
                            zipoutputstream.close();
                            cursor.close();
                            return Integer.valueOf(-1);
                        }
                        backupDbFile.delete();
                    }
                    // The do-while reads the current row before moving, so the cursor must already
                    // be on its first row.
                    do
                    {
                        String diaryName = cursor.getString(cursor.getColumnIndex("DiaryName"));
                        if (diaryName != null)
                        {
                            // getPosition is zero-based, so the third of ten rows shows as (3/10).
                            publishProgress(new String[] {
                                diaryName, (new StringBuilder("(")).append(1 + cursor.getPosition()).append("/").append(cursor.getCount()).append(")").toString()
                            });
                            // File drops the trailing slash, so getName gives the name plus ~mp
                            // and getParent gives the diary folder, to which a separator is added
                            // back.
                            File mediaDir = new File((new StringBuilder(String.valueOf(DiaryUtils.currentDiaryDir))).append(diaryName).append("~mp/").toString());
                            // A diary without a media folder is skipped, not treated as an error.
                            if (mediaDir.exists() && settings.addToZip((new StringBuilder(String.valueOf(mediaDir.getParent()))).append(File.separator).toString(), mediaDir.getName(), zipoutputstream) == -2)
                            {
                                zipoutputstream.finish();
                                zipoutputstream.close();
                                cursor.close();
                                return Integer.valueOf(-1);
                            }
                        }
                    } while (cursor.moveToNext());
                    zipoutputstream.finish();
                    zipoutputstream.close();
                }
                catch(Exception exception) {
                    // Any exception while zipping closes the cursor and both streams, ignoring
                    // errors on close, and returns -2.
                    exception.printStackTrace();
                    cursor.close();
                    try {
                        if (zipoutputstream != null)
                            zipoutputstream.close();
                    } catch(IOException ioexception) { }
                    try {
                        if (fileoutputstream != null)
                            fileoutputstream.close();
                    } catch(IOException ioexception) { }
                    return Integer.valueOf(-2);
                }
                // Remove the backed-up diaries and their media folders
                if (settings.replaceConfirmed) {
                    // The zip loop left the cursor past the last row, so it is rewound before the
                    // same diaries are deleted.
                    cursor.moveToFirst();
                    // Each diary row and its media folder are removed between the diary database's
                    // beginTransaction and endTransaction calls.
                    DiaryUtils.getDiaryDatabase(context).beginTransaction();
                    do {
                        String diaryName = cursor.getString(cursor.getColumnIndex("DiaryName"));
                        if (diaryName != null) {
                            String mediaDirPath = (new StringBuilder(String.valueOf(DiaryUtils.currentDiaryDir))).append(diaryName).append("~mp/").toString();
                            DiaryUtils.getDiaryDatabase(context).deleteDiary(diaryName);
                            DiaryUtils.deletePaperDir(mediaDirPath);
                        }
                    } while (cursor.moveToNext());
                    DiaryUtils.getDiaryDatabase(context).endTransaction();
                }
                cursor.close();
            }
            // Code 4 is sent from the worker thread before the task returns, so the handler may
            // act before onPostExecute dismisses the progress dialog.
            settings.resultHandler.sendEmptyMessage(4);
            integer = Integer.valueOf(0);
        }
        return integer;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Integer integer = (Integer)obj;
        // Dismissed for every result, including 0.
        settings.dismissProgress();
        // Resource ids are positive, so messageId > 0 means -1 or -2 picked an error message; 0
        // shows nothing.
        int messageId = -1;
        if (integer.intValue() == -1)
            messageId = R.string.backup_no_freespace;
        else
        if (integer.intValue() == -2)
            messageId = R.string.backup_failed;
        // Both the OK button and cancelling the error dialog send code 6 to the result handler.
        if (messageId > 0)
        {
            // Same path as the zip written in doInBackground, so a failed run leaves no partial
            // backup file.
            File file = new File((new StringBuilder(String.valueOf(settings.backupDir))).append(File.separator).append(settings.backupFileName).toString());
            if (file.exists())
                file.delete();
            (new AlertDialog.Builder(context)).setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(messageId).setPositiveButton(R.string.alert_dialog_ok, new BackupDialogOkListener(this)).setCancelable(true).setOnCancelListener(new BackupDialogCancelListener(this)).show();
        }
        super.onPostExecute(integer);
    }

    @Override
    protected final void onProgressUpdate(Object aobj[])
    {
        String as[] = (String[])aobj;
        if (settings.progressDialog != null)
        {
            // as[0] is a diary name, parsed to a date and printed as yyyy/MM/dd into backup_wait;
            // as[1] is the counter, so the text ends in something like (3/10).
            String s = context.getString(R.string.backup_wait, new Object[] {
                (new SimpleDateFormat("yyyy/MM/dd")).format(DiaryUtils.parseDiaryDate(as[0]))
            });
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(s));
            stringbuilder.append(" ").append(as[1]);
            String s1 = stringbuilder.toString();
            settings.progressDialog.setMessage(s1);
        }
        super.onProgressUpdate(as);
    }
}
