/*
 * Creates the Backup.db schema on first use and keeps the directly opened handle so that close can
 * release it.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class BackupDatabaseHelper extends SQLiteOpenHelper
{

    public BackupDatabaseHelper(BackupDatabase backupDatabase, Context context1)
    {
        // Version 1, and onUpgrade does nothing, so the schema stays whatever onCreate made. The
        // full path makes getWritableDatabase create the file where openBackupDatabase looks.
        super(context1, "/data/data/com.jaldetec.happydiary_free/databases/Backup.db", null, 1);
        context = null;
        owner = backupDatabase;
    }

    public final SQLiteDatabase openBackupDatabase()
    {
        // Flag 0 is OPEN_READWRITE without create, so a missing file throws; BackupDatabase relies
        // on that to know it must create the file first.
        database = SQLiteDatabase.openDatabase("/data/data/com.jaldetec.happydiary_free/databases/Backup.db", null, 0);
        return database;
    }

    @Override
    public final synchronized void close()
    {
        // Does nothing unless openBackupDatabase succeeded, and clearing the field makes a second
        // close do nothing.
        if (database != null)
        {
            database.close();
            super.close();
            database = null;
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase)
    {
        // Both tables must keep the column count and order of the Diary.db tables, because
        // importDiaryRange copies them with insert ... select *.
        sqlitedatabase.execSQL("CREATE TABLE DiaryTag (_id INTEGER PRIMARY KEY AUTOINCREMENT, DiaryFlag INTEGER,DiaryName TEXT,DiaryTitle TEXT,MediaType TEXT,MediaPath TEXT,DiaryTag TEXT,Weather TEXT,Mood INTEGER,PreviewPath TEXT);");
        sqlitedatabase.execSQL("CREATE TABLE Image (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,ImagePath TEXT,Exist INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
    {
    }

    private Context context;
    private SQLiteDatabase database;
    final BackupDatabase owner;
}
