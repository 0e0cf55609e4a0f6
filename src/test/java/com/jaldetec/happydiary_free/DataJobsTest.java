/*
 * Robolectric tests for the help pages, backup, restore and the move of free-version diaries into
 * the paid build. setUp clears storage, a leftover Backup.db and the default folders, then takes
 * DiaryUtils.currentDiaryDir as the diary folder. diary() writes a database row together with its
 * page, and backupFile() builds an archive shaped like a backup. waitFor sleeps and idles the main
 * looper until background work is done, and dialogs are read and answered through
 * ShadowAlertDialog, so each test walks the screens and buttons a user would.
 */
package com.jaldetec.happydiary_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.backup.BackupActivity;
import com.jaldetec.happydiary_free.backup.BackupManager;
import com.jaldetec.happydiary_free.backup.DataActivity;
import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.help.Help;
import com.jaldetec.happydiary_free.paper.io.FileExplorer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Help, backup, restore and the free-version import. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    private static final String BACKUP_DB = "/data/data/com.jaldetec.happydiary_free/databases/Backup.db";
    /**
     * Fixed diary names shared by the backup and restore tests.
     */
    private static final String JAN = "112010101", MAR = "112033101";
    private String dir;
    private String backupDir;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Deleted before each test so that a file left by an earlier test is never seen.
        new File(BACKUP_DB).delete();
        new File(TestSupport.DB).getParentFile().mkdirs();
        // The default folders stay under the first test's storage root: clear them too.
        DiaryUtils.deletePaperDir(DiaryUtils.externalRoot);
        // Where checkFirstInstall puts the free diary folder on this host.
        dir = DiaryUtils.currentDiaryDir;
        new File(dir).mkdirs();
        // Backups are expected in HappyDiary_Free_backup under the external storage root; the
        // trailing slash lets file names be appended directly.
        backupDir = Environment.getExternalStorageDirectory() + "/HappyDiary_Free_backup/";
    }

    private void diary(String name, String title, String page) throws Exception {
        DiaryEntry e = new DiaryEntry();
        e.setDiaryName(name);
        e.setDiaryTitle(title);
        DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).insertDiary(e);
        // The row and the page go in together, so backup finds the diary both in the database and
        // in the folder.
        write(dir + name + "~mp/index.html", page);
    }

    private static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static String title(String name) {
        Cursor c = DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).findDiaryByName(name);
        // Null when no row has that name, so tests can assert that a diary was removed.
        String t = c.getCount() == 0 ? null : c.getString(c.getColumnIndex("DiaryTitle"));
        c.close();
        return t;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds. On timeout the failure text is the latest
        // dialog's message, which usually tells what the background job reported.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowMainLooper().idle();
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(last == null ? "no dialog" : message(last), done.getAsBoolean());
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Waits until the latest dialog is a message dialog (not the progress one) and returns it. */
    private static AlertDialog waitForMessage(String text) throws InterruptedException {
        // isShowing and the prefix check skip the progress dialog and any earlier message, since
        // the latest dialog changes as the job moves on.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowMainLooper().idle();
    }

    /** Opens Data, taps Back up and starts the screen it asks for. */
    private BackupActivity openBackup() {
        DataActivity data = Robolectric.setupActivity(DataActivity.class);
        data.findViewById(R.id.backup_btn).performClick();
        // Data only records the intent, so BackupActivity is built from it by hand.
        Intent next = shadowOf(data).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BackupActivity.class, next).setup().get();
    }

    private static void pickDate(Activity a, int button, int y, int m, int d) {
        a.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 2 is March.
        picker.updateDate(y, m, d);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
    }

    private static void confirmBackup(BackupActivity b) {
        b.findViewById(R.id.ok_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Every backup first asks for confirmation; the positive button starts the job.
        assertEquals(b.getString(R.string.backup_alart), message(confirm));
        ok(confirm, AlertDialog.BUTTON_POSITIVE);
    }

    private static List<String> entries(String zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        // Sorted so the comparison does not depend on the order in which the entries were written.
        Collections.sort(names);
        return names;
    }

    @Test
    public void helpUnpacksItsPagesOnFirstUseAndListsThem() throws Exception {
        Help help = Robolectric.setupActivity(Help.class);
        // Unpacking runs in the background behind a wait dialog; it is done once the adapter
        // exists and the dialog is closed.
        waitFor(() -> help.getListAdapter() != null && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, help.getListAdapter().getCount());
        // The pages are unpacked into helpEn in the diary folder, and the copied archive
        // diaryhelp_en is deleted afterwards.
        assertTrue(new File(dir + "helpEn/3.jpg").isFile());
        assertFalse("the copied archive is removed", new File(dir + "diaryhelp_en").exists());
        ImageView page = (ImageView) help.getListAdapter().getView(0, null, help.getListView());
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
    }

    @Test
    public void helpWhoseUnpackingFailsDoesNotHangOnTheWaitDialog() throws Exception {
        // A folder where the archive copy goes: copying and unpacking fail.
        new File(dir + "diaryhelp_en").mkdirs();
        Help help = Robolectric.setupActivity(Help.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A failed unpack must still close the wait dialog, and it leaves the list without an
        // adapter.
        assertEquals(null, help.getListAdapter());
    }

    @Test
    public void backupZipsBackupDbAndThePageFoldersOfTheDefaultRange() throws Exception {
        diary(MAR, "March", "m");
        diary(JAN, "January", "j");
        BackupActivity b = openBackup();
        // Defaults: oldest to newest diary.
        assertEquals("2012/01/01", ((Button) b.findViewById(R.id.startdate_btn)).getText().toString());
        assertEquals("2012/03/31", ((Button) b.findViewById(R.id.enddate_btn)).getText().toString());
        assertTrue(((TextView) b.findViewById(R.id.backup_save_path_text)).getText().toString()
                .contains("HappyDiary_Free_backup"));
        confirmBackup(b);

        // The file name is HappyDiary_Free followed by the range's start and end as yyyyMMdd,
        // joined by an underscore.
        String zip = backupDir + "HappyDiary_Free20120101_20120331.backup";
        AlertDialog done = waitForMessage("Backup finished: " + zip);
        List<String> names = entries(zip);
        // The archive holds each page folder under its diary name plus Backup.db, and no working
        // Backup.db is left in the diary folder.
        assertEquals(List.of("112010101~mp/index.html", "112033101~mp/index.html", "Backup.db"), names);
        assertFalse(new File(dir + "Backup.db").exists());
        ok(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        // A plain backup is expected not to return result code 100, and its diaries stay in the
        // database.
        assertNotEquals(100, shadowOf(b).getResultCode());
        assertEquals("January", title(JAN));
    }

    @Test
    public void backupWithDeleteAsksBeforeReplacingAndRemovesTheBackedUpDiaries() throws Exception {
        diary(JAN, "January", "j");
        diary(MAR, "March", "m");
        String zip = backupDir + "HappyDiary_Free20120301_20120331.backup";
        // An older file at the target name makes the backup ask whether to replace it.
        write(zip, "old");
        BackupActivity b = openBackup();
        // Picked in reverse order: the range is still 2012/03/01-2012/03/31.
        pickDate(b, R.id.startdate_btn, 2012, 2, 31);
        pickDate(b, R.id.enddate_btn, 2012, 2, 1);
        // The start button shows the later of the two dates as picked, while the range used is the
        // sorted one.
        assertEquals("2012/03/31", ((Button) b.findViewById(R.id.startdate_btn)).getText().toString());
        b.findViewById(R.id.select_delete_btn).performClick();
        confirmBackup(b);

        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A backup of 2012/03/01-2012/03/31 exists. Replace it?", message(replace));
        ok(replace, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = waitForMessage("Backup finished: " + zip);
        assertTrue(message(done).contains("deleted"));
        // Only MAR is in the range, so only its folder is archived and only it is deleted; JAN
        // survives with its title.
        assertEquals(List.of("112033101~mp/index.html", "Backup.db"), entries(zip));
        assertEquals(null, title(MAR));
        assertFalse(new File(dir + MAR + "~mp").exists());
        assertEquals("January", title(JAN));

        ok(done, AlertDialog.BUTTON_POSITIVE);
        // A backup that deletes diaries finishes with result code 100 and leaves an exported
        // Diary.db.
        assertEquals(100, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
        assertTrue("the database is exported for the restart", new File(dir + "Diary.db").isFile());
    }

    @Test
    public void backupTellsWhenThereIsNothingToBackUp() throws Exception {
        DataActivity data = Robolectric.setupActivity(DataActivity.class);
        data.findViewById(R.id.backup_btn).performClick();
        // With no diary at all, Data shows backup_no_diary and starts nothing.
        assertEquals(data.getString(R.string.backup_no_diary), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(null, shadowOf(data).getNextStartedActivity());

        diary(JAN, "January", "j");
        BackupActivity b = openBackup();
        pickDate(b, R.id.startdate_btn, 2012, 1, 1);
        // The picked range, month index 1, holds neither diary, so the job stops after
        // confirmation and the backup folder stays empty.
        pickDate(b, R.id.enddate_btn, 2012, 1, 28);
        confirmBackup(b);
        assertEquals(b.getString(R.string.backup_no_diary_in_dates), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(new File(backupDir).list().length > 0);
    }

    @Test
    public void backupReportsNoSpaceAndFailureAndLeavesNoFile() throws Exception {
        diary(JAN, "January", "j");
        // 100 available blocks out of 100000 make the space check fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
        BackupActivity b = openBackup();
        confirmBackup(b);
        AlertDialog full = waitForMessage(b.getString(R.string.backup_no_freespace));
        ok(full, AlertDialog.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        new File(backupDir).delete();
        // A plain file where the backup folder should be makes the archive impossible to create,
        // which is reported as backup_failed.
        write(backupDir.substring(0, backupDir.length() - 1), "a file where the folder goes");
        BackupActivity b2 = openBackup();
        confirmBackup(b2);
        waitForMessage(b2.getString(R.string.backup_failed));
    }

    /** A backup as BackupTask writes it: Backup.db with the rows, and the page folders. */
    private String backupFile(String dbRows, String... pages) throws Exception {
        String db = dir + "made/Backup.db";
        new File(db).getParentFile().mkdirs();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE DiaryTag (_id INTEGER PRIMARY KEY AUTOINCREMENT, DiaryFlag INTEGER,DiaryName TEXT,DiaryTitle TEXT,MediaType TEXT,MediaPath TEXT,DiaryTag TEXT,Weather TEXT,Mood INTEGER,PreviewPath TEXT);");
        sql.execSQL("CREATE TABLE Image (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,ImagePath TEXT,Exist INTEGER);");
        // Rows are split on semicolons, so no row's text may contain one.
        for (String row : dbRows.split(";")) {
            sql.execSQL(row);
        }
        sql.close();
        String zip = dir + "made.backup";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Backup.db"));
            out.write(Files.readAllBytes(new File(db).toPath()));
            for (String p : pages) {
                // Each page's index.html names its diary, so a restored page can be told apart
                // from the local one.
                out.putNextEntry(new ZipEntry(p + "~mp/index.html"));
                out.write(("backup of " + p).getBytes("UTF-8"));
            }
        }
        return zip;
    }

    /** Restore as a user does it: Restore, pick the file in the explorer, confirm. */
    private DataActivity restore(String file) {
        DataActivity data = Robolectric.setupActivity(DataActivity.class);
        data.findViewById(R.id.restore_btn).performClick();
        Intent pick = shadowOf(data).getNextStartedActivity();
        assertEquals(FileExplorer.class.getName(), pick.getComponent().getClassName());
        // The explorer is expected to be asked for files format 4, and the same value comes back
        // with the picked path.
        assertEquals(4, pick.getIntExtra("files format", 0));
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("path", file).putExtra("files format", 4));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(data.getString(R.string.restore_alart), message(confirm));
        ok(confirm, AlertDialog.BUTTON_POSITIVE);
        return data;
    }

    @Test
    public void restoreReplacesTheDiariesOfTheSameNameAndCloses() throws Exception {
        diary(JAN, "Mine", "mine");
        diary(MAR, "March", "m");
        String zip = backupFile("INSERT INTO DiaryTag (DiaryFlag,DiaryName,DiaryTitle) VALUES (1,'" + JAN + "','Restored');"
                + "INSERT INTO DiaryTag (DiaryFlag,DiaryName,DiaryTitle) VALUES (1,'112050101','No folder');"
                + "INSERT INTO Image (Title,ImagePath,Exist) VALUES ('" + JAN + "','images/a.jpg',1)", JAN);
        DataActivity data = restore(zip);

        AlertDialog done = waitForMessage(data.getString(R.string.restore_finish_msg));
        // The backup's JAN replaces the local row and page, and MAR, absent from the backup, is
        // kept. The row with no folder in the archive is skipped, the one Image row is copied, and
        // no temp_ folders remain.
        assertEquals("Restored", title(JAN));
        assertEquals("backup of " + JAN, read(dir + JAN + "~mp/index.html"));
        assertEquals("March", title(MAR));
        assertEquals("only diaries whose folder is in the backup", null, title("112050101"));
        Cursor images = DiaryUtils.getDiaryDatabase(data).queryAllImages();
        assertEquals(1, images.getCount());
        images.close();
        assertEquals(0, new File(dir).list((d, n) -> n.startsWith("temp_")).length);

        ok(done, AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(data).getResultCode());
        assertTrue(data.isFinishing());
        assertTrue(new File(dir + "Diary.db").isFile());
    }

    @Test
    public void restoreOfABrokenFileIsNotReportedAsRestored() throws Exception {
        diary(JAN, "Mine", "mine");
        write(dir + "broken.backup", "not a zip");
        DataActivity data = restore(dir + "broken.backup");

        AlertDialog failed = waitForMessage(data.getString(R.string.restore_failed));
        ok(failed, AlertDialog.BUTTON_POSITIVE);
        // A broken archive leaves the screen open and the result not 100, and the local diary
        // stays untouched.
        assertFalse(data.isFinishing());
        assertNotEquals(100, shadowOf(data).getResultCode());
        assertEquals("Mine", title(JAN));
        assertEquals(0, new File(dir).list((d, n) -> n.startsWith("temp_")).length);
    }

    /** The paid build on its first run, with the free version's folder holding one diary. */
    private int[] paidFirstRunWithFreeDiary() throws Exception {
        // Points every path at its default, as on a paid build's first run, and gives the free
        // folder JAN's page; the returned array counts load messages.
        DiaryUtils.diaryDirPath = DiaryUtils.diaryDirDefault;
        DiaryUtils.freeDiaryDirPath = DiaryUtils.freeDiaryDirDefault;
        DiaryUtils.currentDiaryDir = DiaryUtils.diaryDirPath;
        write(DiaryUtils.freeDiaryDirPath + JAN + "~mp/index.html", "free");
        return new int[1];
    }

    private static Handler counting(int[] loaded) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only messages with what == 1 are counted, so the tests can check that the load
                // was posted once.
                loaded[0] += msg.what == 1 ? 1 : 0;
            }
        };
    }

    @Test
    public void importYesMovesTheFreeDiariesInWithoutTheDemoAndTheFirstPressWins() throws Exception {
        int[] loaded = paidFirstRunWithFreeDiary();
        AlertDialog dialog = new AlertDialog.Builder(RuntimeEnvironment.getApplication()).create();
        // Yes is pressed and then No on the same dialog. The first press is expected to win: one
        // load, the free folder moved in, and no demo row.
        new MigrateFilesListener(RuntimeEnvironment.getApplication(), counting(loaded)).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        new MigrateConfirmListener(RuntimeEnvironment.getApplication(), counting(loaded)).onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> loaded[0] >= 1);
        // The extra wait gives a second message time to arrive, so a count of 1 means only a
        // single load was posted.
        Thread.sleep(100);
        shadowMainLooper().idle();

        assertEquals(1, loaded[0]);
        assertFalse(new File(DiaryUtils.freeDiaryDirPath).exists());
        assertEquals("free", read(DiaryUtils.diaryDirPath + JAN + "~mp/index.html"));
        Cursor all = DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).queryAllDiaries();
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals(JAN, all.getString(all.getColumnIndex("DiaryName")));
        all.close();
    }

    @Test
    public void importNoKeepsTheFreeFolderAndOpensWithTheDemo() throws Exception {
        int[] loaded = paidFirstRunWithFreeDiary();
        AlertDialog dialog = new AlertDialog.Builder(RuntimeEnvironment.getApplication()).create();
        // No alone keeps the free folder and leaves the welcome demo diary as the only row.
        new MigrateConfirmListener(RuntimeEnvironment.getApplication(), counting(loaded)).onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> loaded[0] == 1);

        assertTrue(new File(DiaryUtils.freeDiaryDirPath + JAN + "~mp").exists());
        Cursor all = DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).queryAllDiaries();
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.welcome_title),
                all.getString(all.getColumnIndex("DiaryTitle")));
        all.close();
    }

    @Test
    public void backupThatRunsOutOfSpaceInsideADiaryFolderIsNotCountedAsDone() throws Exception {
        write(dir + JAN + "~mp/a.txt", "a");
        write(dir + JAN + "~mp/b.txt", "b");
        // The card fills up once the first file's entry is written.
        ZipOutputStream zip = new ZipOutputStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                // Every write registers 100 free blocks again, so any space check after the first
                // entry sees a full card.
                ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
            }
        });
        // addToZip is called through ReflectionHelpers with the diary folder, the page folder's
        // name and the stream.
        int result = ReflectionHelpers.callInstanceMethod(new BackupManager(), "addToZip",
                ClassParameter.from(String.class, dir), ClassParameter.from(String.class, JAN + "~mp"),
                ClassParameter.from(ZipOutputStream.class, zip));
        assertEquals("no space for the second file: -2, as for a file at the top", -2, result);
    }
}
