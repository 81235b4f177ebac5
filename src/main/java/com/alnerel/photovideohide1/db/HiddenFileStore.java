package com.alnerel.photovideohide1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnerel.photovideohide1.z.Logger;

/**
 * One table of the vault database: hidden file name -> original path. All stores share one
 * helper (one database file); it is opened by the first store and closed by the last close().
 */
abstract class HiddenFileStore {

    static final String DATABASE_NAME = "hidden_files.db";
    static final String TABLE_PHOTOS = "hidden_photos";
    static final String TABLE_VIDEOS = "hidden_videos";
    private static final String COLUMN_NAME = "file_name";
    private static final String COLUMN_PATH = "original_path";

    /**
     * One helper and one count are shared by all stores; both are changed only under the class
     * lock.
     */
    private static SQLiteOpenHelper helper;
    private static int openStores;

    private final String table;
    private SQLiteDatabase db;

    HiddenFileStore(Context context, String table) {
        this.table = table;
        // The lock keeps the helper creation and the count consistent when stores open on several
        // threads.
        synchronized (HiddenFileStore.class) {
            if (helper == null) {
                // Uses the application context, so the shared helper holds on to no activity.
                helper = new DbHelper(context.getApplicationContext());
            }
            // While the helper is open, each store gets the same database object.
            db = helper.getWritableDatabase();
            openStores++;
        }
    }

    /** A row of the same name is replaced; hidden files get names no other hidden file has. */
    public void addHiddenFile(String name, String originalPath) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PATH, originalPath);
        // The name is the primary key, so adding a name again overwrites its stored path.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Logger.debug(table, "added " + name + " from " + originalPath);
    }

    /** The path the file had before it was hidden, or null when none is recorded. */
    public String getOriginalPath(String name) {
        Cursor cursor = db.query(table, new String[]{COLUMN_PATH}, COLUMN_NAME + "=?", new String[]{name}, null, null, null);
        try {
            // The name is the primary key, so there is at most one row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void deleteByName(String name) {
        // rows is 0 when no such name is stored.
        int rows = db.delete(table, COLUMN_NAME + "=?", new String[]{name});
        Logger.debug(table, "deleted " + name + ": " + rows);
    }

    public void close() {
        synchronized (HiddenFileStore.class) {
            // A second close() returns here, so each store lowers the count only once.
            if (db == null) {
                return;
            }
            db = null;
            // The helper closes only with the last store. A store opened afterwards creates a new
            // helper.
            if (--openStores == 0) {
                helper.close();
                helper = null;
            }
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1 with an empty onUpgrade: raising the version leaves the existing tables
            // unchanged.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are created at once, whichever store opens the file first.
            for (String table : new String[]{TABLE_PHOTOS, TABLE_VIDEOS}) {
                db.execSQL("CREATE TABLE " + table + " (" + COLUMN_NAME + " TEXT PRIMARY KEY, " + COLUMN_PATH + " TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
