/*
 * Exposes one SQLite table of KEY, VALUE and MODULE rows through a content provider. onCreate
 * opens a writable database into a static field that every other method uses, so they all depend
 * on it having run. The collection path and any child path map to the same match code, and the
 * child segment does not narrow the operation: only the caller's selection decides which rows are
 * touched. Writes notify observers of the given URI, and query registers its cursor on that URI so
 * those observers see later changes.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class AppProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.welvirel.tl.player.edgemusic.AppProvider/cte");
    static final UriMatcher uriMatcher;

    public static SQLiteDatabase database;

    private static HashMap<String, String> projectionMap;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.welvirel.tl.player.edgemusic.AppProvider", "cte", 1);
        uriMatcher.addURI("com.welvirel.tl.player.edgemusic.AppProvider", "cte/*", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.delete(DatabaseHelper.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/cte";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert does not check the URI; the row is matched on the MODULE and KEY taken from
        // values. A non-negative outcome returns the incoming URI itself rather than a row URI,
        // while any negative code is logged and returns null.
        int result = SqlUpsertHelper.upsert(database, DatabaseHelper.TABLE_NAME,
                "MODULE = ? AND KEY = ?", new String[]{values.getAsString("MODULE"), values.getAsString("KEY")}, values,
                null);
        if (result >= 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } else if (result == -1) {
            Log.d("Uri insert ", "Couldn't update or insert data. Uri: " + uri);
        } else if (result == -2) {
            Log.d("Uri insert ", "Data is already inserted, no need to insert here");
        } else {
            Log.d("Uri insert ", "unknown SQLite error");
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        // Returning false when no database was opened reports that the provider failed to load.
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DatabaseHelper.TABLE_NAME);

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setProjectionMap(projectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A missing or empty order falls back to sorting by KEY.
        if (sortOrder == null || sortOrder.isEmpty()) {
            sortOrder = "KEY";
        }
        Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor registers on the same URI that writes notify, so observers of this URI are
        // told about later changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            // The default label comes first, but known URIs still match case 1; only unmatched
            // URIs reach the throw.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            case 1:
                count = database.update(DatabaseHelper.TABLE_NAME, values, selection, selectionArgs);
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        static final String TABLE_NAME = "shortcutreypro";
        private static final String DATABASE_NAME = "tldbreypro";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
         * opened.
         */
        private static final int DATABASE_VERSION = 1;


        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // KEY is NOT NULL, so every stored row needs a KEY value.
            String sqlCreateTable = " CREATE TABLE shortcutreypro (ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT NOT NULL, VALUE TEXT,MODULE TEXT);";
            db.execSQL(sqlCreateTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS shortcut");
                onCreate(db);
        }
    }
}
