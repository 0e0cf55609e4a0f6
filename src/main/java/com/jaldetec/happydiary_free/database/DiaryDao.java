/*
 * Wraps the diary SQLite file in typed reads and writes over three tables. DiaryTag holds one row
 * per diary keyed by DiaryName, Preview holds rows linked by DiaryName, and Image holds rows whose
 * Title carries the diary name. The constructor only builds the helper, so open() must run before
 * any other method because every query goes through the connection it stores. Rename and delete
 * calls reach across the tables so that linked rows follow the diary. Lookup methods return live
 * cursors that the caller must close, most of them already moved to the first row.
 */
package com.jaldetec.happydiary_free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DiaryDao {
   /**
    * Static, so every DiaryDao shares it; each construction replaces it with a new helper, and
    * open() uses whichever helper was set last.
    */
   public static DiaryDatabaseHelper dbHelper;
    private final Context context;
    /**
     * Set by beginTransaction() and cleared only after endTransaction() commits, so an
     * endTransaction() call with no open transaction does nothing.
     */
    private boolean inTransaction = false;

    /**
     * Null until open() runs; any other method called before then throws a NullPointerException.
     */
    private SQLiteDatabase database;

    public DiaryDao(Context context) {
        this.context = context;
        dbHelper = new DiaryDatabaseHelper(this.context, "Diary.db");
    }

    /**
     * Mood is written as 0. Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public final long insertDiary(DiaryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("DiaryFlag", entry.getFlag());
        values.put("DiaryName", entry.getDiaryName());
        values.put("DiaryTitle", entry.getDiaryTitle());
        values.put("MediaType", entry.getMediaType());
        values.put("MediaPath", entry.getMediaPath());
        values.put("DiaryTag", entry.getDiaryTag());
        values.put("Mood", 0);
        values.put("Weather", entry.getWeather());
        values.put("PreviewPath", entry.getPreviewPath());
        return database.insert("DiaryTag", null, values);
    }

    public final long insertImage(ImageEntry entry) {
        ContentValues values = new ContentValues();
        values.put("Title", entry.getTitle());
        values.put("ImagePath", entry.getImagePath());
        values.put("Exist", entry.getExist());
        return database.insert("Image", null, values);
    }

    /**
     * The query is distinct. The cursor is left on the first match, and a false moveToFirst()
     * means no diary has that name.
     */
    public final Cursor findDiaryByName(String diaryName) {
        Cursor c = database.query(true, "DiaryTag", null, "DiaryName =? ", new String[]{diaryName}, null, null, null,
                null);
        if (null != c) {

            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns this so construction and opening can be chained. Opening fails if the file is
     * absent, because the helper opens it without the create flag.
     */
    public final DiaryDao open() {
        database = dbHelper.openDatabase();
        return this;
    }

    /**
     * Updates Preview first, then rewrites matching text in every Image row, then updates
     * DiaryTag. The result reports only the DiaryTag update, and a null newName skips the Preview
     * update.
     */
    public final boolean renameDiary(String oldName, String newName) {
        ContentValues args = new ContentValues();
        if (newName != null) {
            args.put("DiaryName", newName);
            database.update("Preview", args, "DiaryName =? ", new String[]{oldName});
        }
        replaceImagePaths(oldName, newName);
        args = new ContentValues();
        args.put("DiaryName", newName);
        return database.update("DiaryTag", args, "DiaryName =? ", new String[]{oldName}) > 0;
    }

    public final boolean updateDiaryMedia(String diaryName, String mediaType, String mediaPath) {
        ContentValues args = new ContentValues();
        args.put("MediaType", mediaType);
        args.put("MediaPath", mediaPath);
        return database.update("DiaryTag", args, "DiaryName =? ", new String[]{diaryName}) > 0;
    }

    /**
     * The appended % makes LIKE match names that begin with partialName, so "abc" finds both "abc"
     * and "abcd". Any % or _ inside partialName also acts as a wildcard, and SQLite's LIKE ignores
     * ASCII case.
     */
    public final Cursor findDiariesByPrefix(String partialName) {
        String searchName =
                "SELECT * FROM DiaryTag WHERE DiaryName LIKE ? ORDER BY DiaryName DESC ";
        Cursor cursor = database.rawQuery(searchName, new String[]{partialName + "%"});
        if (cursor != null) {
            cursor.getCount();
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Both bounds are inclusive and compared as text, so "10" sorts before "9". Rows come back in
     * descending text order of DiaryName.
     */
    public final Cursor findDiariesInRange(String start, String end) {
        String selectionClause = "DiaryName >= ? AND DiaryName <= ?";
        Cursor cursor = database
                .query(true, "DiaryTag", null, selectionClause,
                        new String[]{String.valueOf(start), String.valueOf(end)}, null, null, "DiaryName DESC ", null);
        if (null != cursor) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Must be paired with endTransaction() on the same thread, since Android binds a SQLite
     * transaction to the thread that began it.
     */
    public final synchronized void beginTransaction() {
        database.beginTransaction();
        inTransaction = true;
    }

    /**
     * Always marks the transaction successful, so every write since beginTransaction() is
     * committed. If SQLite throws IllegalStateException, the flag stays true.
     */
    public final synchronized void endTransaction() {
        if (inTransaction) {
            try {
                database.setTransactionSuccessful();
                database.endTransaction();
                inTransaction = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean setFlagged(String diaryName) {
        ContentValues args = new ContentValues();
        args.put("DiaryFlag", 1);
        return database.update("DiaryTag", args, "DiaryName =? ", new String[]{diaryName}) > 0;
    }

    public final boolean updateDiaryTitle(String diaryName, String newTitle) {
        ContentValues args = new ContentValues();
        args.put("DiaryTitle", newTitle);
        return database.update("DiaryTag", args, "DiaryName =? ", new String[]{diaryName}) > 0;
    }

    /**
     * SQLite replace() swaps every occurrence in every row, not only in rows that belong to the
     * diary. With originalName "old" and newName "new", ImagePath "/d/old/a.jpg" becomes
     * "/d/new/a.jpg", and any other value containing "old" changes too. Null arguments become the
     * text "null" through String.valueOf.
     */
    public final void replaceImagePaths(String originalName, String newName) {
        Object[] replaceArgs = new Object[]{String.valueOf(originalName), String.valueOf(newName)};
        String sql = "UPDATE Image SET Title = replace(Title ,?,?);";
        database.execSQL(sql, replaceArgs);
        sql = "UPDATE Image SET ImagePath = replace(ImagePath ,?,?);";
        database.execSQL(sql, replaceArgs);
    }

    /**
     * With no WHERE clause every diary is reset; the method returns false only when the table is
     * empty.
     */
    public final boolean clearAllFlags() {
        ContentValues args = new ContentValues();
        args.put("DiaryFlag", 0);
        return database.update("DiaryTag", args, null, null) > 0;
    }

    /**
     * All three deletes always run. The result is true only when each removed at least one row, so
     * a diary with no Preview or Image rows reports false even though its DiaryTag row is gone.
     */
    public final boolean deleteDiary(String diaryName) {
        boolean diaryDeleted = database.delete("DiaryTag", "DiaryName =? ", new String[]{diaryName}) > 0;
        boolean previewDeleted = database.delete("Preview", "DiaryName =? ", new String[]{diaryName}) > 0;
        boolean imagesDeleted = deleteImageByTitle(diaryName);
        return diaryDeleted && previewDeleted && imagesDeleted;
    }

    /**
     * Clears a diary's Preview and Image rows but keeps its DiaryTag row, so it stays listed.
     */
    public final boolean clearDiary(String diaryName) {
        boolean previewDeleted = database.delete("Preview", "DiaryName =? ", new String[]{diaryName}) > 0;
        boolean imagesDeleted = deleteImageByTitle(diaryName);
        return previewDeleted && imagesDeleted;
    }

    /**
     * Matches the exact path; the cursor is left on the first row if there is one.
     */
    public final Cursor findImageByPath(String imagePath) {
        Cursor c = database
                .query(true, "Image", null, "ImagePath =? ", new String[]{imagePath}, null, null, null, null);
        if (null != c) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns true when no unflagged diary exists. Once any deleteDiary() call reports false the
     * result becomes false, but the loop keeps deleting the remaining diaries, and the cursor is
     * closed before returning.
     */
    public final boolean deleteUnflaggedDiaries() {
        Cursor cursor = null;
        boolean allDeleted = true;
        cursor = database.query(true, "DiaryTag", null, "DiaryFlag=0", null, null, null, null, null);
        if (null != cursor) {
            cursor.moveToFirst();
        }
        if (cursor != null && cursor.moveToFirst()) {
            allDeleted = true;
            do {
                String diaryName = cursor.getString(cursor.getColumnIndex("DiaryName"));
                boolean deleted = deleteDiary(diaryName);
                if (allDeleted && deleted) {
                    allDeleted = true;
                } else {
                    allDeleted = false;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return allDeleted;
    }

    /**
     * The single-row cursor is not moved, so the caller must call moveToFirst() before reading.
     * MAX compares text, and the value is null when DiaryTag is empty.
     */
    public final Cursor queryLastDiaryName() {
        Cursor cursor = database.rawQuery("SELECT MAX(DiaryName) FROM DiaryTag", null);
        return cursor;
    }

    /**
     * Sets Exist to 0 so that deleteMissingImages() can later remove all such rows in one pass.
     */
    public final boolean markImageMissing(String imagePath) {
        ContentValues args = new ContentValues();
        args.put("Exist", 0);

        return database.update("Image", args, "ImagePath =? ", new String[]{imagePath}) > 0;
    }

    public final Cursor queryAllDiaries() {
        return database.query("DiaryTag", null, null, null, null, null, "DiaryName DESC ");
    }

    public final boolean deleteImageByPath(String pathName) {
        return database.delete("Image", "ImagePath =? ", new String[]{pathName}) > 0;
    }

    public final Cursor queryAllImages() {
        return database.query("Image", null, null, null, null, null, "Title ASC ");
    }

    /**
     * Matches Title exactly, unlike replaceImagePaths(), which edits substrings.
     */
    public final boolean deleteImageByTitle(String title) {
        return database.delete("Image", "Title =? ", new String[]{title}) > 0;
    }

    public final boolean deleteMissingImages() {
        return database.delete("Image", "Exist = 0", null) > 0;
    }

}
