/*
 * Static helpers that the library screens call directly, mostly thin wrappers over the media
 * library, resources and system settings. Several first check for an access (write-settings, a
 * writable folder) and, if it is missing, show a dialog instead of acting, so the action must be
 * started again once access is granted. Playlist work takes two steps: menu items carry the chosen
 * playlist's id, then createPlaylist and addToPlaylist write members with rising play order.
 */
package com.welvirel.tl.player.edgemusic.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.dialogs.DeleteFilesDialog;
import com.welvirel.tl.player.edgemusic.dialogs.GrantPermissionDialog;
import com.welvirel.tl.player.edgemusic.dialogs.WriteSettingsDialog;
import com.welvirel.tl.player.edgemusic.listeners.SongDeletedListener;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers of the library screens: art, sharing, ringtone, deleting and playlists.
 */
public class AlbumArtHelper {

    public static Uri getAlbumArtUri(long albumId) {
        return MusicUtils.getAlbumArtUri(albumId);
    }

    public static String getQuantityString(Context context, int pluralsId, int count) {
        // count is passed twice: once to choose the plural form and once as the format argument,
        // so a %d songs string with 3 reads 3 songs.
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    /**
     * Milliseconds as "m:ss".
     */
    public static String formatDuration(long millis) {
        return Common.formatDuration((int) millis);
    }

    /**
     * Seconds as "hh:mm:ss", for the sleep timer.
     */
    public static String formatTime(Context context, int seconds) {
        // For example, 3725 seconds gives 01:02:05. Locale.US keeps the digits ASCII on every
        // device.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static void applyTabStyle(Context context, TabLayout tabLayout) {
        tabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
    }

    public static void setupWindow(Activity activity) {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void shareSong(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // the song's media library entry; a file:// link may not leave the app
        Uri uri = Uri.fromFile(new File(path));
        // Looks up the song's library id by its path. With no matching row, the file URI above is
        // shared as it is.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Sets the song as the phone ringtone; when the app may not write settings, asks for that
     * first.
     */
    public static void setAsRingtone(AppCompatActivity activity, long songId) {
        // Settings.System.canWrite exists from API 23. Below that no check is made and the
        // ringtone is set at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            new WriteSettingsDialog().show(activity.getSupportFragmentManager(), "WRITE_SETTINGS");
            return;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        // The URI points to the library entry by song id, not to the file path.
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(activity, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks to delete the songs. A file whose folder the app cannot write needs a granted folder
     * first (request code 29 on the fragment).
     */
    public static void deleteSongs(Fragment fragment, ArrayList<Song> songs, SongDeletedListener listener) {
        // Only the first song's folder is checked, and songs must not be empty. A missing or
        // unknown parent folder goes straight to the delete dialog.
        File parent = new File(songs.get(0).path).getParentFile();
        if (parent != null && parent.exists() && !parent.canWrite()) {
            new GrantPermissionDialog(fragment).show(fragment.getFragmentManager(), "GRANT_PERMISSION");
            return;
        }
        DeleteFilesDialog dialog = new DeleteFilesDialog();
        dialog.setFiles(songs);
        dialog.setListener(listener);
        dialog.show(fragment.getFragmentManager(), "DELETE_FILES");
    }

    /**
     * Adds one item (id 3, intent extra "playlist" = its id) per playlist, and "new playlist"
     * (id 4).
     */
    public static void addPlaylistsToMenu(Context context, Menu menu, int groupId) {
        // Added before the loop, so with equal order values new playlist comes first, followed by
        // the playlists sorted by name.
        menu.add(groupId, 4, 0, R.string.new_playlist);
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Intent intent = new Intent();
                // All playlist items share one item id, so the id in the intent is what tells them
                // apart on click.
                intent.putExtra("playlist", cursor.getLong(0));
                menu.add(groupId, 3, 0, cursor.getString(1)).setIntent(intent);
            }
            cursor.close();
        }
    }

    /**
     * Creates a playlist of that name and returns its id.
     */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // -1 means the insert returned no URI.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Appends the songs to the playlist, after the songs it holds.
     */
    public static void addToPlaylist(Context context, long[] songIds, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // base counts the members already present; a null cursor makes it 0.
        int base = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        if (cursor != null) {
            base = cursor.getCount();
            cursor.close();
        }
        for (int i = 0; i < songIds.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            // Play order continues after the existing members: with 3 members and two new songs,
            // the orders are 4 and 5.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i + 1);
            resolver.insert(uri, values);
        }
        Toast.makeText(context, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
    }

    public static void addSongsToPlaylist(Context context, long playlistId, ArrayList<Song> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            // Ids keep the list's order, which becomes their play order.
            ids[i] = songs.get(i).songId;
        }
        addToPlaylist(context, ids, playlistId);
    }
}
