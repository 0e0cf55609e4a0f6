/*
 * Opens or creates Backup.db, copies a name range of diary and image rows into it from Diary.db,
 * and offers cursor queries over the copied tables.
 */
package com.jaldetec.happydiary_free.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class BackupDatabase
{

    public BackupDatabase(Context context1)
    {
    	database = null;
        context = context1;
        helper = new BackupDatabaseHelper(this, context1);
        // The first open throws SQLException when Backup.db does not exist yet;
        // getWritableDatabase then creates it through the helper's onCreate, and the open is tried
        // once more.
        try
        {
            database = helper.openBackupDatabase();
        }
        catch(SQLException sqlexception)
        {
        	;
        }
        if (database == null)
        {
            helper.getWritableDatabase();
            try
            {
                database = helper.openBackupDatabase();
            }
            catch(SQLException sqlexception1) { }
        }
        
    }

    public final Cursor queryDiaryTags()
    {
        // Rows come in descending DiaryName text order with the cursor on the first row; the
        // caller closes the cursor.
        Cursor cursor = database.query("DiaryTag", null, null, null, null, null, "DiaryName DESC ");
        if(cursor != null) cursor.moveToFirst();
        return cursor;
    }

    public final Cursor queryImagesByTitle(String title)
    {
        String[] as = new String[1];
        as[0] = title;
        Cursor cursor = database.query(true, "Image", null, "Title =? ", as, null, null, null, null);
        if(cursor != null) cursor.moveToFirst();
        return cursor;
    }

    public final void importDiaryRange(String fromName, String toName)
    {
        Object aobj[] = new Object[2];
        aobj[0] = fromName;
        aobj[1] = toName;
        // Both bounds are inclusive and compared as text, so with "a" and "c" a name "b" is copied
        // and "d" is not; if fromName sorts after toName nothing is copied.
        String s2 = "DiaryName >= ? AND DiaryName <= ?";
        database.execSQL("attach database '/data/data/com.jaldetec.happydiary_free/databases/Diary.db' AS export");
        database.execSQL((new StringBuilder("insert into DiaryTag select * from export.DiaryTag where ")).append(s2).toString(), aobj);
        String s3 = "Title >= ? AND Title <= ?";
        // Image rows use the same bounds on Title.
        database.execSQL((new StringBuilder("insert into Image select * from export.Image where ")).append(s3).toString(), new Object[] {
            fromName, toName
        });
    }

    private Context context;
    private SQLiteDatabase database;
    /**
     * Static, so each new BackupDatabase replaces it; BackupTask closes the backup file through
     * it.
     */
    public static BackupDatabaseHelper helper;
}
