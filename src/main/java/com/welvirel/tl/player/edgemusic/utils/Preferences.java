/*
 * Wraps one private SharedPreferences file and keys each setting by the name of its PrefKey
 * constant, so renaming a constant loses its stored value. A single instance is created lazily and
 * replaced whenever the application object from Common changes. Writes go through apply, so reads
 * see them at once while they are saved to disk in the background.
 */
package com.welvirel.tl.player.edgemusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirel.tl.player.edgemusic.Common;

/**
 * The app's settings, kept in one SharedPreferences file under the names of {@link PrefKey}.
 */
public class Preferences {

    public enum PrefKey {
        /**
         * Only the constant names are stored, so their order does not affect saved data.
         */
        ALBUM_SORT_ORDER, ALBUM_SORT_TYPE, ARTIST_SORT_ORDER, ARTIST_SORT_TYPE, GENRE_SORT_ORDER,
        GENRE_SORT_TYPE, SONG_SORT_ORDER, SONG_SORT_TYPE, BG_OPA, FLOAT_ALPHA, CURRENT_SONG_POSITION,
        SONG_CURRENT_SEEK_DURATION, SONG_TOTAL_SEEK_DURATION, FADE_VOLUME_EFFECT, FIST_USER_GUIDE,
        LAUNCH_COUNT, NEED_COUNT, RECENTLY_ADDED_WEEKS, REPEAT_COUNT, REPEAT_MODE, SHUFFLE_MODE,
        SHOW_ON_LOCK, TITLES, EQUALIZER_ENABLED, EQUALIZER_LEVELS
    }

    private static Preferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("edgemusic_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The settings of the running application.
     */
    public static synchronized Preferences getInstance() {
        // Comparing the stored context with the current Common instance rebuilds the wrapper when
        // a new application object appears, so it never reads through an old one.
        if (instance == null || instance.context != Common.getInstance()) {
            instance = new Preferences(Common.getInstance());
        }
        return instance;
    }

    public int getInt(PrefKey key, int defValue) {
        return preferences.getInt(key.name(), defValue);
    }

    public int getInt(PrefKey key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public void putInt(PrefKey key, int value) {
        preferences.edit().putInt(key.name(), value).apply();
    }

    public float getFloat(PrefKey key, float defValue) {
        return preferences.getFloat(key.name(), defValue);
    }

    public void putFloat(PrefKey key, float value) {
        preferences.edit().putFloat(key.name(), value).apply();
    }

    public boolean getBoolean(PrefKey key, boolean defValue) {
        return preferences.getBoolean(key.name(), defValue);
    }

    public void putBoolean(PrefKey key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    public String getString(PrefKey key, String defValue) {
        return preferences.getString(key.name(), defValue);
    }

    public String getString(PrefKey key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    public void putString(PrefKey key, String value) {
        preferences.edit().putString(key.name(), value).apply();
    }

    /**
     * Each set overload forwards to the typed put for the same value type.
     */
    public void set(PrefKey key, boolean value) {
        putBoolean(key, value);
    }

    public void set(PrefKey key, String value) {
        putString(key, value);
    }
}
