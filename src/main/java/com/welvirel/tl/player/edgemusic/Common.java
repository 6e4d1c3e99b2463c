/*
 * Holds the application-wide state: itself as a static instance, the running MusicService, and one
 * lazily built PlaybackController, DatabaseHelper and FavoritesHelper. onCreate must run before
 * getInstance returns anything but null, and it also sets up the album-art image loader. The lazy
 * getters build each object on its first call and return that same object afterwards.
 * FavoritesHelper is built on the shared DatabaseHelper, so both use one database helper.
 */
package com.welvirel.tl.player.edgemusic;

import android.app.Application;

import com.welvirel.tl.player.edgemusic.database.DatabaseHelper;
import com.welvirel.tl.player.edgemusic.database.FavoritesHelper;
import com.welvirel.tl.player.edgemusic.playback.PlaybackController;
import com.welvirel.tl.player.edgemusic.services.MusicService;

import java.util.Locale;

public class Common extends Application {

    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    private static Common instance;
    private MusicService service;
    private PlaybackController playbackController;
    private FavoritesHelper favorites;
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The image loader that shows album art (now playing, song and album lists)
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
    }

    public static Common getInstance() {
        return instance;
    }

    /**
     * Milliseconds as "m:ss", e.g. 185000 gives "3:05".
     */
    public static String formatDuration(int millis) {
        // Integer division drops the leftover milliseconds, so 59999 gives "0:59". Minutes are not
        // wrapped into hours, so 3720000 gives "62:00". Locale.US keeps the digits ASCII whatever
        // the device language is.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A fixed column count, used by the album grid's GridLayoutManager.
     */
    public static int getGridColumns() {
        return 3;
    }

    /**
     * The playback service while it runs; it registers itself on create and clears itself on
     * destroy.
     */
    public MusicService getService() {
        return service;
    }

    public void setService(MusicService service) {
        this.service = service;
    }

    public boolean isServiceRunning() {
        return service != null;
    }

    public PlaybackController getPlaybackController() {
        if (playbackController == null) {
            playbackController = new PlaybackController(this);
        }
        return playbackController;
    }

    /**
     * DatabaseHelper.getInstance comes through here, so every caller shares this one helper.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }

    public FavoritesHelper getFavorites() {
        // getDatabaseHelper is called rather than reading the field, so the helper is created
        // first if it does not exist yet.
        if (favorites == null) {
            favorites = new FavoritesHelper(getDatabaseHelper());
        }
        return favorites;
    }
}
