package com.welvirel.tl.player.edgemusic.edge.provider;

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

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.welvirel.tl.player.edgemusic.Edge.provider.AppProvider/cte");
    private static HashMap<String, String> projectionMap;

    public static SQLiteDatabase database;
    static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.welvirel.tl.player.edgemusic.Edge.provider.AppProvider", "cte", 1);
        // The segment after cte/ is matched but never read, so rows are chosen only by the
        // caller's selection.
        uriMatcher.addURI("com.welvirel.tl.player.edgemusic.Edge.provider.AppProvider", "cte/*", 1);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row, as SQLiteDatabase.delete does.
                count = database.delete("shortcut", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/cte";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues contentValues) {

        // SqlUpsert returns 0 when matching rows were updated, 1 for a new row, and -1 when the
        // database is null or the insert fails.
        int c = SqlUpsert.upsert(database, "shortcut", "MODULE = ?" + " AND KEY = ?", new String[]{contentValues.getAsString("MODULE")
                , contentValues.getAsString("KEY")}, contentValues, null);
        if (c >= 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the given URI unchanged, not one carrying the new row's ID; null signals a
            // failed write.
            return uri;
        } else if (c == -1) {
            Log.d("Uri insert ", "Couldn't update or insert data. Uri: " + uri);
        } else if (c == -2) {
            Log.d("Uri insert ", "Data is already inserted, no need to insert here");
        } else {
            // some other SQLite error
            Log.d("Uri insert ", "unknown SQLite error");
        }
        return null;
    }

    public boolean onCreate() {
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        // Returning false reports the provider as failed to start.
        return database != null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("shortcut");
        switch (uriMatcher.match(uri)) {
            case 1:
                sqLiteQueryBuilder.setProjectionMap(projectionMap);
                if (sortOrder == null || sortOrder == "") {
                    // When no order is given, rows come back sorted by KEY.
                    sortOrder = "KEY";
                }
                Cursor c = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                // Lets the cursor learn of changes when notifyChange fires for this URI after a
                // write.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.update("shortcut", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "tldb";
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            // VALUE has TEXT affinity, so numbers written by ShortcutStore are stored as text and
            // converted on read, while byte arrays stay blobs.
            sQLiteDatabase.execSQL(" CREATE TABLE shortcut (ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT NOT NULL, VALUE TEXT,MODULE TEXT);");
        }

        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion){
            // Any version change drops the table and all its rows before recreating it.
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS shortcut");
            onCreate(sQLiteDatabase);
        }
    }
}
