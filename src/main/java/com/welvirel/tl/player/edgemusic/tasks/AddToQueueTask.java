/*
 * Adds one song to playback on the UI thread. The background step returns at once, so all the work
 * happens in onPostExecute. It checks whether the playback service runs with a non-empty list to
 * choose between queueing and starting fresh, then shows a toast naming the title.
 */
package com.welvirel.tl.player.edgemusic.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * Puts a song at the end of the queue (addToEnd) or right after the playing song. With no queue yet,
 * the song starts playing.
 */
public class AddToQueueTask extends AsyncTask<Void, Void, Void> {

    private final String title;
    private final boolean addToEnd;
    private final Song song;

    public AddToQueueTask(String title, boolean addToEnd, Song song) {
        this.title = title;
        this.addToEnd = addToEnd;
        this.song = song;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Common app = Common.getInstance();
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        // Both checks are needed: a running service with an empty list is treated like no queue,
        // so playFrom starts the one-song list at index 0.
        if (app.isServiceRunning() && app.getService().getSongList().size() > 0) {
            if (addToEnd) {
                app.getService().addToQueue(song);
            } else {
                // playAllNext takes a list, hence the one-song list built above.
                app.getService().playAllNext(songs);
            }
        } else {
            app.getPlaybackController().playFrom(songs, 0);
        }
        Toast.makeText(app, app.getString(R.string.added_to_queue, title), Toast.LENGTH_SHORT).show();
    }
}
