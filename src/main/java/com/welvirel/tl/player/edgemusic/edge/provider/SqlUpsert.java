/*
 * Writes values into rows matching selection, inserting when none match. Returns 0 after an
 * update, 1 after an insert, and -1 for a null database or a failed insert.
 */
package com.welvirel.tl.player.edgemusic.edge.provider;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class SqlUpsert {
    public static int upsert(SQLiteDatabase database, String table, String selection, String[] selectionArgs, ContentValues values, String[] columns){
        if (database == null)
            return -1;

        boolean updated = false;
        long count = DatabaseUtils.queryNumEntries(database,	table, selection, selectionArgs);
        if(count != 0) { //.queryNumEntries returns 0 if no rows found
            // Named columns are dropped only on update, so matched rows keep those columns, while
            // inserts write them all.
            if(columns != null) { //fields left unchanged by the update
                for(String key : columns) {
                    values.remove(key);
                }
            }
            database.update(table, values, selection, selectionArgs);
            updated = true;
        }

        if(updated)
            return 0;
        else {
            long id = database.insert(table,	null, values);
            if(id == -1)
                return -1;
        }
        return 1;
    }


}
