/*
 * Static key-value helpers on top of AppProvider's shortcut table. Each put sends KEY, MODULE set
 * to TLSHORTCUT, and VALUE to insert, where the upsert replaces the value of an existing key under
 * that module instead of adding a row. Each get queries by KEY alone, reads the first row's VALUE,
 * and turns a missing row or any exception into a fixed default. Puts print failures and swallow
 * them.
 */
package com.welvirel.tl.player.edgemusic.edge.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class ShortcutStore {


    /**
     * Public and non-final, so reassigning it changes the module that every later put writes
     * under.
     */
    public static String MODULE_NAME = "TLSHORTCUT";

    /**
     * Returns "" when the key is missing, its value is null, or the lookup throws.
     */
    public static String getString(Context context, String key) {

        String text = null;
        try {
            String[] columns = new String[]{"VALUE"};
            // The module is not part of this filter, so a key written under another module can
            // match too.
            Cursor c = context.getContentResolver().query(AppProvider.CONTENT_URI, columns, "KEY=?", new String[]{key}, null);
            if (c != null) {
                if (c.moveToFirst())
                    text = c.getString(c.getColumnIndex("VALUE"));
                c.close();
            }

            if(text != null)
            return text;


        }catch (Exception e){
        }
        return "";
    }
    public static void putInt(Context context, String key, int value) {
        try {
            ContentValues c = new ContentValues();

            c.put("KEY", key);
            c.put("MODULE", MODULE_NAME);
            c.put("VALUE", value);
            // The int goes in as an Integer and, with VALUE's TEXT affinity, is stored as text
            // that both getInt and getString can read back.
            context.getContentResolver().insert(AppProvider.CONTENT_URI, c);
            Log.d("","");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void putLong(Context context, String key, long value) {

        try {
            ContentValues c = new ContentValues();

            c.put("KEY", key);
            c.put("MODULE", MODULE_NAME);
            c.put("VALUE", value);
            context.getContentResolver().insert(AppProvider.CONTENT_URI, c);
            Log.d("","");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void putString(Context context, String key, String value) {
        try {
            ContentValues c = new ContentValues();

            c.put("KEY", key);
            c.put("MODULE", MODULE_NAME);
            c.put("VALUE", value);
            context.getContentResolver().insert(AppProvider.CONTENT_URI, c);
            Log.d("","");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putBlob(Context context, String key ,byte[] value){
        try{

            ContentValues c = new ContentValues();

            c.put("KEY", key);
            c.put("MODULE", MODULE_NAME);
            c.put("VALUE", value);
            context.getContentResolver().insert(AppProvider.CONTENT_URI, c);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    public static int getInt(Context context, String key) {

        // -1993 marks a missing key or a failed lookup, so a stored -1993 cannot be told apart
        // from a missing key.
        int number = -1993;
        try {
            String[] columns = new String[]{"VALUE"};
            Cursor c = context.getContentResolver().query(AppProvider.CONTENT_URI, columns, "KEY=?", new String[]{key}, null);
            if (c != null) {
                if (c.moveToFirst())
                    number = c.getInt(c.getColumnIndex("VALUE"));
                c.close();
            }
            if(number!=-1993)
            return number;
        }catch (Exception e){

        }
        return -1993;
    }


    public static long getLong(Context context, String key) {

        // Uses the same -1993 as getInt for a missing key or any failure.
        long number = -1993;
        try {
            String[] columns = new String[]{"VALUE"};
            Cursor c = context.getContentResolver().query(AppProvider.CONTENT_URI, columns, "KEY=?", new String[]{key}, null);
            if (c != null) {
                if (c.moveToFirst())
                    number = c.getLong(c.getColumnIndex("VALUE"));
                c.close();
            }
            if (number != -1993)
                return number;
        }catch (Exception e){

        }
        return -1993;
    }
    public static byte[] getBlob(Context context, String key) {
        try {
            String[] columns = new String[]{"VALUE"};
            byte[] blob = null;
            Cursor c = context.getContentResolver().query(AppProvider.CONTENT_URI, columns, "KEY=?", new String[]{key}, null);
            if (c != null) {
                // A new cursor sits before its first row, so moveToNext reaches the first row just
                // as moveToFirst would.
                if (c.moveToNext())
                    blob = c.getBlob(c.getColumnIndex("VALUE"));
                c.close();
            }
            // null when the key is missing; an exception also ends in null after its stack trace.
            return blob;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

}
