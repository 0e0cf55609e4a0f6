/*
 * Makes sure the diary SQLite file exists at a fixed app path, then hands out read-write
 * connections to it. On first construction it either copies a saved Diary.db from the current
 * diary folder or creates the DiaryTag, Preview and Image tables itself. The SQLiteOpenHelper
 * callbacks stay empty because the schema never comes from them. The connection field is shared by
 * copyDatabase(), openDatabase() and close(), so closing the helper also closes the connection
 * that openDatabase() last returned.
 */
package com.jaldetec.happydiary_free.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiaryDatabaseHelper extends SQLiteOpenHelper {
    private String tag = "WM TEST *****DatabaseHelper***";
    private SQLiteDatabase database = null;
    private String databaseName = null;

    /**
     * A copy failure is rethrown as an Error, which catch blocks for Exception will not see. The
     * constructor ends by closing any connection opened along the way.
     */
    public DiaryDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        this.databaseName = databaseName;
        File dir = null;
        dir = new File("/data/data/com.jaldetec.happydiary_free/databases/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!databaseExists()) {
            // Makes SQLiteOpenHelper create the database file before copyDatabase() overwrites it
            // or adds tables to it. Where the context's database folder is elsewhere (a host
            // run), copyDatabase() creates the file itself.
            getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
        close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
    }

    /**
     * Returns true only if the file opens read-only. A missing file and an unreadable one both
     * surface as SQLiteException and both count as absent.
     */
    private static boolean databaseExists() {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.jaldetec.happydiary_free/databases/Diary.db", null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (database != null) {
            database.close();
        }
        return database != null;
    }

    // Restores a saved copy of the database if one exists, otherwise creates the tables.
    private void copyDatabase() throws IOException {
        File sd = new File(DiaryUtils.currentDiaryDir+"Diary.db");
        if (sd.exists()) {
            InputStream inStream = new FileInputStream(sd);
            OutputStream outStream = new FileOutputStream("/data/data/com.jaldetec.happydiary_free/databases/" + "Diary.db");
            // Copies in 1024-byte chunks until read() returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
        } else {
            // Tables are created only when the helper was built for "Diary.db", compared ignoring
            // case; any other name leaves the file without tables.
            if (databaseName.equalsIgnoreCase("Diary.db")) {
               database = SQLiteDatabase.openDatabase(
                        "/data/data/com.jaldetec.happydiary_free/databases/" + "Diary.db", null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                database.execSQL("CREATE TABLE DiaryTag (_id INTEGER PRIMARY KEY AUTOINCREMENT, DiaryFlag INTEGER,DiaryName TEXT,DiaryTitle TEXT,MediaType TEXT,MediaPath TEXT,DiaryTag TEXT,Weather TEXT,Mood INTEGER,PreviewPath TEXT);");
                database.execSQL("CREATE TABLE Preview (_id INTEGER PRIMARY KEY AUTOINCREMENT, DiaryName TEXT,Type TEXT,Height INTEGER,Width INTEGER,Content MEMO);");
                database.execSQL("CREATE TABLE Image (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,ImagePath TEXT,Exist INTEGER);");
            }
        }
    }

    /**
     * Opens without CREATE_IF_NECESSARY, so the file must already exist. The connection is also
     * kept in the field so that close() can release it.
     */
    public final SQLiteDatabase openDatabase() {
        database = SQLiteDatabase.openDatabase("/data/data/com.jaldetec.happydiary_free/databases/" + "Diary.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    /**
     * Clearing the field means a second close() skips the database close and only reaches the
     * superclass.
     */
    @Override
    public final synchronized void close() {
        if (database != null) {
            DiaryUtils.noop();
            database.close();
            database = null;
        }
        super.close();
    }
}
