// Stand-in for the phone's media database (the system MediaStore provider, authority "media"):
// image and video rows (_id, _data, bucket_id, bucket_display_name, datetaken) for
// content://media/external/images/media and .../video/media (and their /<id> rows), kept in an
// in-memory SQLite database. Not in the app's manifest; tests and the start run register it with
// Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    // match codes: table index * 2, plus 1 for a single row
    private static final String[] TABLES = {"images", "video"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", 0);
        MATCHER.addURI("media", "external/images/media/#", 1);
        MATCHER.addURI("media", "external/video/media", 2);
        MATCHER.addURI("media", "external/video/media/#", 3);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so rows last only as long as this provider,
        // unlike the phone's media database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    private static String table(Uri uri) {
        return TABLES[match(uri) / 2];
    }

    // a row uri narrows the selection to its _id
    private static String where(Uri uri, String selection) {
        return match(uri) % 2 == 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return match(uri) % 2 == 1
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    // The bucket is the file's folder: its name, and the hash of its lowercase path as the id.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString("_data"));
        File folder = file.getAbsoluteFile().getParentFile();
        row.put("bucket_display_name", folder.getName());
        row.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
        if (row.getAsLong("datetaken") == null) {
            row.put("datetaken", file.lastModified());
        }
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
