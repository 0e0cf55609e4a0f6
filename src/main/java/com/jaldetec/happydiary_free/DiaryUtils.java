/*
 * Static helpers and shared state for the diary app: storage paths, the lazily opened database,
 * date-key naming of diaries, first-run setup, and a set of dialogs and intents. A diary name is a
 * date key (year less 1900, two-digit month, two-digit day) followed by a two-digit sequence, and
 * each diary has a paper folder with the "~mp" suffix under currentDiaryDir. checkFirstInstall
 * chooses between seeding a demo diary, offering to import the free-version folder, and reusing an
 * open database, and each of these paths ends with message 1 reaching the caller's handler. The
 * dialog builder fields also act as guards, so only one message dialog or info dialog is shown at
 * a time.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class DiaryUtils {
    
    /**
     * Root of external storage, resolved once at class load; the defaults below build on it, and
     * checkFirstInstall swaps them in when /sdcard is absent.
     */
    public static final String externalRoot            = Environment.getExternalStorageDirectory().toString();
    /**
     * Full-version folder; throughout the code, currentDiaryDir being equal to this string is how
     * the full edition is told apart from the free one.
     */
    public static       String diaryDirPath            = "/sdcard/.HappyDiary/";
    public static       String freeDiaryDirPath        = "/sdcard/.HappyDiary_Free/";
    public static final String diaryDirDefault         = externalRoot + "/.HappyDiary/";
    public static final String freeDiaryDirDefault     = externalRoot + "/.HappyDiary_Free/";
    /**
     * Folder holding the paper directories and the exported database; it starts as the free path
     * and is reassigned only in checkFirstInstall.
     */
    public static       String currentDiaryDir         = freeDiaryDirPath;
    
    /**
     * Shared DAO, opened lazily by getDiaryDatabase or by initDatabase and set back to null by
     * closeDiaryDatabase.
     */
    private static DiaryDao diaryDb = null;
    
    /** Name of the diary being opened. */
    public static String currentDiaryName = null;
    
    private static AlertDialog dialog = null;

    /**
     * Get the diary database, opening it on first use.
     */
    public static DiaryDao getDiaryDatabase(Context context) {
        // Opens the DAO at most once until closeDiaryDatabase clears it; every later call returns
        // the same instance.
        if (diaryDb == null) {
            logDebug("getDiaryDB mDiaryDB is null ");
            diaryDb = new DiaryDao(context);
            diaryDb.open();
        }
        return diaryDb;
    }

    /*
     * Builds the diary date key: the year (less 1900 when above 1900), then two-digit month and day.
     */
    public static String formatDateKey(int day, int month, int year) {
        String m;
        String d;
        int y;
        // Pads month and day to two digits. Example: day 5, month 3, year 2014 gives "114" + "03"
        // + "05" = "1140305".
        if (month < 10) {
            m = "0" + String.valueOf(month);
        } else {
            m = String.valueOf(month);
        }
        if (day < 10) {
            d = "0" + String.valueOf(day);
        } else {
            d = String.valueOf(day);
        }

        // Years above 1900 are rebased to the Date.getYear form so that these keys match
        // getTodayKey; a year of 1900 or less is used as given.
        if (year > 1900) {
            y = year - 1900;
        } else {
            y = year;
        }
        return String.valueOf(y)+m+d;
    }
    
    /**
     * Returns the next free diary name for a date key. With no stored diary under that prefix the
     * result is key + "01"; otherwise it is the stored DiaryName plus one. When the stored
     * sequence is already 99, it returns null and shows a message. Example: key "1140305" with
     * 114030507 stored gives "114030508".
     */
    public static String nextDiaryName(Context context, String key) {
        String diaryName = key + "01";
        int count;
        
        if (getDiaryDatabase(context) != null) {
            Cursor cursor = getDiaryDatabase(context).findDiariesByPrefix(key);
            count = cursor.getCount();
            if (cursor != null && count > 0) {
                // The stored name is parsed as an int; a nine-digit name such as 114030507 fits.
                int lastDiary = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DiaryName")));
                // The last two digits are the per-day sequence and 99 is the cap, so a hundredth
                // diary for one day is refused.
                if (lastDiary % 100 >= 99) {
                    diaryName = null;
                    showMessageDialog(context.getString(R.string.diaries_limit_per_day),
                            context);
                } else if (lastDiary > 0) {
                    diaryName = String.valueOf(lastDiary + 1);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return diaryName;
    }

    /**
     * Closes through the DAO's static helper, then drops the reference so the next
     * getDiaryDatabase call opens a fresh DAO.
     */
    public static void closeDiaryDatabase() {
        if (diaryDb != null) {
            DiaryDao.dbHelper.close();
            diaryDb = null;
        }
    }

    /**
     * Prepares storage and the database on startup, and in every branch leads to message 1 on
     * handler. The message is sent directly when the database is already open, from
     * LoadDiariesTask after initDatabase, or from a migrate listener after the import question.
     */
    public static void checkFirstInstall(Context context, Handler handler) {
        // Check if sdcard exists.
        if (! new File("/sdcard").exists()) {
            // Keeps the same edition when switching to the storage-root defaults: the full folder
            // stays full, and anything else becomes the free default.
            if (currentDiaryDir.equals(diaryDirPath)) {
                currentDiaryDir = diaryDirDefault;
            } else {
                currentDiaryDir = freeDiaryDirDefault;
            }
            diaryDirPath = diaryDirDefault;
            freeDiaryDirPath = freeDiaryDirDefault;
        }

        // Setup runs only while no DAO is open; otherwise the handler is told to refresh at once.
        if (diaryDb == null) {
            File databaseFile = new File("/data/data/com.jaldetec.happydiary_free/databases/Diary.db");
            File diaryDir = new File(currentDiaryDir);
            boolean firstInstall = false;
            
            // First install means neither the database file nor the diary folder exists. A folder
            // without a database is not a first install; LoadDiariesTask rebuilds its rows from
            // the folders.
            if (!databaseFile.exists()) {
                if (!diaryDir.exists()) {
                    // No diary directory found.
                    firstInstall = true;
                }
            } else {
                // The database exists.
                if (checkDiskSpace() >= 0 && !diaryDir.exists()) {
                    // Storage is mounted but the diary directory is gone: drop the stale database.
                    File filePath = new File("/data/data/com.jaldetec.happydiary_free/databases/Diary.db");
                    if (filePath.exists()) {
                        filePath.delete();
                        DiaryUtils.logDebug("checkTheFirstInstall remove db");
                    }
                }
            }
            // Only the full edition offers the import, and only when the free edition's folder is
            // present.
            if (firstInstall && currentDiaryDir.equals(diaryDirPath)) {
                String freeDiaryDir = freeDiaryDirPath;
                // First install while Free version diary exists.
                diaryDir = new File(freeDiaryDir);
                if (diaryDir.exists()) {
                    // Reset before asking; whichever answer is handled first (Yes or No) sets it,
                    // so later presses do nothing.
                    importPending = false;
                    // The dialog cannot be cancelled, so the user must choose. Yes moves the free
                    // folder into place and opens the database without the demo; No opens it as a
                    // fresh install with the demo.
                    new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.import_free_version_warning)
                        .setPositiveButton(R.string.yes, new MigrateFilesListener(context, handler))
                        .setNegativeButton(R.string.no, new MigrateConfirmListener(context, handler))
                        .setCancelable(false).show();
                } else {
                    // There is no free folder to import, so the demo is seeded as on a normal
                    // first install.
                    initDatabase(context, true, handler);
                }
            } else {
                initDatabase(context, firstInstall, handler);
            }
        } else {
            // Database has been initialized.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Copies one asset byte for byte into destinationDir under the same name, in 1 KB chunks. An
     * IOException is printed and swallowed, so callers check for the output file instead, as
     * initDatabase does.
     */
    public static void copyAsset(Context context, String destinationDir, String asset) {
        try {
            InputStream in = context.getAssets().open(asset);
            File outFile = new File(destinationDir, asset);
            OutputStream out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                // Closes both streams even when a read or write fails.
                out.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the diary as current and launches FullDiary for a result with request code 51. A new
     * diary (existingDiary false) gets start mode 1, loses any leftover "~mp/" folder, and gets a
     * database row if none exists; an existing diary gets start mode 2. The context must be an
     * Activity.
     */
    public static void openDiary(Context context, String diaryName, boolean existingDiary) {
        currentDiaryName = diaryName;
        int startMode = 2;
        if (!existingDiary) {
            String originalDirPath = currentDiaryDir + diaryName + "~mp/";
            File originalDirFile = new File(originalDirPath);
            // Removes any stale paper folder with this name so the new diary starts empty.
            if (originalDirFile.exists()) {
                PaperUtils.deleteDir(originalDirPath);
            }
            startMode = 1;
            if (getDiaryDatabase(context) != null) {
                Cursor c = getDiaryDatabase(context).findDiaryByName(diaryName);
                // Inserts only when no row has this name, so reopening a name never creates a
                // duplicate.
                if (c == null || c.getCount() <= 0) {
                    DiaryEntry oneDiary = new DiaryEntry();
                    oneDiary.setDiaryName(diaryName);
                    getDiaryDatabase(context).insertDiary(oneDiary);
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        
        Intent intent = new Intent();
        intent.setClass(context, FullDiary.class);
        Bundle bundle = new Bundle();
        // A null name leaves out the title extra; the start mode is always sent.
        if (diaryName != null) {
            bundle.putString("title", diaryName);
        }
        bundle.putInt("start mode", startMode);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 51);
    }
    
    /**
     * Non-null while a dialog from showMessageDialog is open; DialogDismissListener and
     * DialogCancelListener reset it.
     */
    static AlertDialog.Builder messageDialogBuilder = null;
    
    /**
     * Logs at info level with an empty tag and an arrow prefix.
     */
    public static void logDebug(String message) {
        Log.i("", "====>" + message);
    }

    public static void showMessageDialog(String message, Context context) {
        // While an earlier message dialog is still open, the call does nothing, so the new message
        // is dropped rather than queued.
        if (messageDialogBuilder == null) {
            messageDialogBuilder = new AlertDialog.Builder(context)
            .setTitle(R.string.app_name).setMessage(message)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogDismissListener()).setCancelable(true)
            .setOnCancelListener(new DialogCancelListener());
            messageDialogBuilder.show();
        }
    }

    /**
     * Unzip a ZIP file into a directory.
     */
    public static void unzip(String path, String directory) throws IOException {
        ZipEntry entry;
        String entryName;

        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(path));
        try {
            while ((entry = inputStream.getNextEntry()) != null) {
                entryName = entry.getName();
                if (entry.isDirectory()) {
                    // Drops the trailing separator that ends a ZIP directory entry name, so "a/b/"
                    // becomes "a/b".
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File dir = new File(directory + File.separator + entryName);
                    // Creates only the last folder level; file entries below create any missing
                    // parents themselves.
                    dir.mkdir();
                } else {
                    File file = new File(directory + File.separator + entryName);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] data = new byte[1024];
                    int length;
                    try {
                        // A read from ZipInputStream stops at the end of the current entry, so
                        // each file receives only its own bytes.
                        while ((length = inputStream.read(data)) > 0) {
                            out.write(data, 0, length);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Paper folders are recognized only by the "~mp" suffix, which DiaryDirFilter and initDatabase
     * depend on.
     */
    public static boolean isPaperDirName(String name) {
        return name.endsWith("~mp");
    }

    public static String getTodayKey() {
        Date today = new Date();
        // Builds the same shape as formatDateKey, because Date.getYear already subtracts 1900 and
        // getMonth counts from 0. Example: 5 March 2014 gives 114*10000 + 3*100 + 5 = 1140305.
        return String.valueOf(today.getYear() * 10000 + (today.getMonth() + 1) * 100 + today.getDate());
    }
    
    /**
     * Shared by MigrateFilesListener and MigrateConfirmListener; once it is true, later button
     * presses skip database setup.
     */
    static boolean importPending = false;

    /**
     *  Returns the app's version name, or null if it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        return versionName;
    }

    /**
     * Reverses the naming scheme: drops the two-digit sequence, then takes day, month and year off
     * the key by division. Example: "114030501" gives key 1140305, day 5, month index 2 and year
     * 114, which is 5 March 2014 under Date's 1900 offset. A name shorter than three characters,
     * or one with non-digits, throws.
     */
    public static Date parseDiaryDate(String diaryName) {
        String dateKey = diaryName.substring(0, diaryName.length() - 2);
        int n = Integer.parseInt(dateKey);
        int d = n % 100;
        n /= 100;
        int m = (n % 100) - 1; // Date.month: 0~11
        n /= 100;
        int y = n;
        // A full year such as 2014 in the key is rebased to 114 for the deprecated Date
        // constructor.
        if (y > 1900) {
            y -= 1900;
        }
        return new Date(y, m, d);
    }

    /**
     * Opens the database, seeds the demo diary on first install, then loads the diaries in the background.
     */
    static void initDatabase(Context context, boolean firstInstall, Handler handler) {
        // Opens a new DAO here; nextDiaryName below reaches it through getDiaryDatabase.
        diaryDb = new DiaryDao(context);
        diaryDb.open();
        if (firstInstall) {
            // On a new database this normally yields today's key plus "01", for example
            // "114030501".
            String diaryName = nextDiaryName(context, getTodayKey());
            DiaryEntry diary = new DiaryEntry();
            diary.setDiaryName(diaryName);
            diary.markFlagged();
            diary.setDiaryTitle(context.getString(R.string.welcome_title));
            
            // The demo folder is renamed to this, so the demo shows up as today's diary.
            String todayPaperDirName = diaryName + "~mp";
            String destDirPath = currentDiaryDir;
            PaperUtils.makeDirs(currentDiaryDir);
            // Prevent the media scanner from indexing the dir.
            PaperUtils.createNoMediaFile(currentDiaryDir + ".nomedia");
            
            Locale defaultLocale = Locale.getDefault();
            String zipName;
            // Chinese locales get the Chinese demo archive; every other language gets the English
            // one.
            if (defaultLocale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                zipName = "demo_cn";
            } else {
                zipName = "demo_en";
            }
            copyAsset(context, destDirPath, zipName);
            
            // The asset is copied before the trailing separator is ensured; new File(dir, name)
            // accepts either form.
            if (!destDirPath.endsWith(File.separator)) {
                destDirPath = destDirPath + File.separator;
            }

            String zipPath = destDirPath + zipName;
            File demo = new File(zipPath);

            // The archive is extracted and then deleted; if extraction fails, the error is printed
            // and the archive is still deleted.
            if (demo.exists()) {
                try {
                    unzip(zipPath, destDirPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                demo.delete();
            }

            // The archive is expected to hold a folder named after itself plus "~mp", and that
            // folder becomes today's paper folder.
            File demoDir = new File(zipPath + "~mp");
            if (demoDir.exists()) {
                demoDir.renameTo(new File(destDirPath + todayPaperDirName));
            }
            // The row is stored flagged, after the demo files are in place.
            diaryDb.insertDiary(diary);
        }
        // Reconciles database rows with the folders off the UI thread; LoadDiariesTask sends
        // message 1 to handler when it finishes.
        new Thread(new LoadDiariesTask(context, handler)).start();
    }

    /**
     * The same single-dialog guard as messageDialogBuilder, reset by the two ClearPendingDialog
     * listeners.
     */
    public static AlertDialog.Builder infoDialogBuilder = null;
    
    public static void showInfoDialog(String message, Context context) {
        if (infoDialogBuilder == null) {
            infoDialogBuilder = new AlertDialog.Builder(context)
            .setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(message)
            .setPositiveButton(R.string.alert_dialog_ok, new ClearPendingDialogListener()).setCancelable(true)
            .setOnCancelListener(new ClearPendingDialogCancelListener());
            infoDialogBuilder.show();
        }
    }

    /**
     * Check free space of external storage.
     * @return Free bytes; -1 if no SDCARD is mounted.
     */
    public static long getExternalFreeSpace() {
        // Stays -1 unless the storage state is MEDIA_MOUNTED.
        long freeSpace = -1;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            long availCount = stat.getAvailableBlocks();
            // Free space is available blocks times block size. Example: 25600 blocks of 4096 bytes
            // give 104857600 bytes (100 MB). Both factors are long, so the product does not
            // overflow an int.
            freeSpace = availCount * blockSize;

            String size = "block size:" + blockSize + ",blockcount:"
                + blockCount + ",size:" + blockSize * blockCount
                / 1024 + "KB";

            String available = "avail count:" + availCount
            + ",free space:" + freeSpace / 1024 / 1024 + "MB";
            
            File root = Environment.getRootDirectory();
            File sdcardDir = Environment.getExternalStorageDirectory();
            String sRoot = root.getName();
            String sSdcardDir = sdcardDir.getName();
        }

        return freeSpace;
    }

    /**
     * OK exports the database and finishes the activity with result 100 through
     * ExportExitListener; Cancel only dismisses the dialog.
     */
    public static void confirmExit(Context context) {
        new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(R.string.app_name)
            .setMessage(R.string.confirm_exit).setPositiveButton(R.string.alert_dialog_ok, new ExportExitListener(context))
            .setCancelable(true).setNegativeButton(R.string.alert_dialog_cancel, new DismissListener())
            .show();
    }

    public static void setCurrentDiaryName(String diaryName) {
        currentDiaryName = diaryName;
    }

    public static void showContactDialog(String message, Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.dialog_content, null);
        // If the layout has no link view, the dialog still shows, just without the message.
        TextView messages = (TextView) textEntryView.findViewById(R.id.dialog_content_link);
        if (messages != null) {
            String email = context.getString(R.string.zii_email);
            messages.setText(message + context.getString(R.string.zii_contact) + email, TextView.BufferType.SPANNABLE);
            // The span covers the last email.length() characters, which are the appended address.
            int start = messages.getText().length() - email.length();
            int end = messages.getText().length();
            Spannable spannable = (Spannable) messages.getText();
            spannable.setSpan(new EmailSpan(context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the span receive taps.
            messages.setMovementMethod(LinkMovementMethod.getInstance());
        }
        new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(R.string.app_name).setView(textEntryView)
        .setPositiveButton(R.string.alert_dialog_ok, new EmptyClickListener()).show();
    }
    
    // 0: more than 50 MB free, 1: less free space, -1: no card mounted.
    public static int checkDiskSpace() {
        long space = DiaryUtils.getExternalFreeSpace();
        // Uses integer division into MB. 100 MB returns 0; 50 MB or 50.9 MB return 1; -1 divides
        // to 0, falls through, and returns -1.
        if (space / 1024 / 1024 > 50) {
            return 0;
        }
        return space != -1 ? 1 : -1;
    }
    
    /**
     * Both OK and cancel finish the activity with result 100.
     */
    public static void showSdcardDialog(Context context) {
        new AlertDialog.Builder(context)
        .setTitle(R.string.app_name).setMessage(R.string.sdcard_mount)
        .setPositiveButton(R.string.alert_dialog_ok, new FinishResultListener(context))
        .setCancelable(true).setOnCancelListener(new FinishCancelListener(context)).show();
    }
    
    public static boolean deletePaperDir(String source) {
        return PaperUtils.deleteDir(source);
    }

    /**
     * Copies the app's database file into currentDiaryDir as Diary.db, overwriting any earlier
     * export. Does nothing when the database file is absent, and lets an IOException reach the
     * caller.
     */
    public static void exportDatabase() throws IOException {
        File file = new File("/data/data/com.jaldetec.happydiary_free/databases/Diary.db");
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            String destinationPath = currentDiaryDir + "Diary.db";
            OutputStream out = new FileOutputStream(destinationPath);

            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
        }
    }
    
    public static void noop() { }

    public static void sendFeedbackEmail(Context aContext) {
        // Sent to the app's contact address, with the app name and version as subject and the
        // device maker, product, model and OS release in the body; the message/rfc822 type steers
        // the chooser toward mail apps.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { aContext.getString(R.string.zii_email) });
        email
        .putExtra(Intent.EXTRA_SUBJECT, aContext.getString(R.string.app_name) + " " + DiaryUtils.getVersionName(aContext));
        String message = aContext.getString(R.string.manufacture) + Build.MANUFACTURER + "\n"
        + aContext.getString(R.string.product) + Build.PRODUCT + "\n" + aContext.getString(R.string.model) + Build.MODEL
        + "\n" + aContext.getString(R.string.version) + Build.VERSION.RELEASE + "\n\n"
        + aContext.getString(R.string.suggestion);
        email.putExtra(Intent.EXTRA_TEXT, message);
        email.setType("message/rfc822");

        aContext.startActivity(Intent.createChooser(email, null));
    }

    public static String getCurrentDiaryName() {
        return currentDiaryName;
    }
    
    // Dialog offering the full version; dismissed when its link is clicked.
    public static AlertDialog freeVersionDialog = null;

    public static void showFreeVersionDialog(Context context) {
        freeVersionDialog = null;
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.dialog_content, null);
        TextView message = (TextView) textEntryView.findViewById(R.id.dialog_content_link);
        if (message != null) {
            String link = context.getString(R.string.free_version_alert_lnk);
            message.setText(context.getString(R.string.free_version_alert_msg) + link, TextView.BufferType.SPANNABLE);
            int start = message.getText().length() - link.length();
            int end = message.getText().length();
            Spannable spannable = (Spannable) message.getText();
            spannable.setSpan(new FreeVersionLinkSpan(context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // FreeVersionLinkSpan dismisses this stored dialog after opening the store page.
        freeVersionDialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(R.string.app_name)
            .setView(textEntryView).show();
    }
    
    public static void openMarketPage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Tries the store-app URL first; if no activity can handle it, falls back to the web
            // URL. A failure of the fallback is not caught.
            intent.setData(Uri.parse(context.getString(R.string.android_market_client_url)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse(context.getString(R.string.android_market_web_server_url)));
            context.startActivity(intent);
        }
    }
    
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        // The share text depends on the edition, which is told apart by currentDiaryDir.
        if (currentDiaryDir.equals(diaryDirPath)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_msg_google));
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_msg_google_free));
        }
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_client_chooser_hint)));
    }
    
    public static void showMoreMenu(Context context) {
        // MenuAdapter pairs each title with the menuIcons entry at the same position, and
        // MenuClickListener maps positions 0 to 4 to actions, so the title order must match both.
        String titles[] = context.getResources().getStringArray(R.array.menu_more_array);
        MenuAdapter adapter = new MenuAdapter(context, titles, context, titles);
        new AlertDialog.Builder(context).setTitle(R.string.menu_more)
        .setAdapter(adapter, new MenuClickListener(context)).show();
    }
    
    /**
     * Icons by menu position, in the order of MenuClickListener's cases: password, data, theme,
     * help, about. The array needs at least as many entries as menu_more_array has titles.
     */
    public static final int[] menuIcons = { R.drawable.menupassword, R.drawable.menudata, R.drawable.menutheme,
        R.drawable.menuhelp, R.drawable.menuabout };

}
