/*
 * Runs the deletes off the UI thread over the first list passed to execute, counting each song
 * whose file is gone afterwards. When done it calls the listener back on the UI thread. The
 * listener is optional and is only called if it was set before the task finishes.
 */
package com.welvirel.tl.player.edgemusic.tasks;

import android.content.ContentUris;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.welvirel.tl.player.edgemusic.listeners.SongDeletedListener;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the songs' files and their media library entries, then tells the listener.
 */
public class DeleteFilesTask extends AsyncTask<ArrayList<Song>, Void, Integer> {

    private final Context context;
    private SongDeletedListener listener;

    public DeleteFilesTask(Context context) {
        // Keeps only the application context, so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
    }

    public void setListener(SongDeletedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(ArrayList<Song>... lists) {
        int deleted = 0;
        for (Song song : lists[0]) {
            File file = new File(song.path);
            // A file that was already missing also counts, so its stale library entry is removed
            // too. A file that failed to delete keeps its entry.
            if (file.delete() || !file.exists()) {
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.songId), null, null);
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Integer deleted) {
        if (listener != null) {
            listener.onSongDeleted();
        }
    }
}
