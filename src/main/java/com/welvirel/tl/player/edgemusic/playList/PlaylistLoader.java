/*
 * AsyncTask that builds the list of playlists: four built-in entries with negative ids, followed
 * by the device's MediaStore playlists sorted by name. The query runs in doInBackground.
 * onPostExecute then passes the result, on the main thread, to the optional listener and to
 * PlayListTab.
 */
package com.welvirel.tl.player.edgemusic.playList;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.service.tabs.PlayListTab;
import com.welvirel.tl.player.edgemusic.model.NamedItem;

import java.util.ArrayList;

public class PlaylistLoader extends AsyncTask<Void, Void, ArrayList<NamedItem>> {
    private Context context;
    private PlayListLoadListener listener = null;
    private ArrayList<NamedItem> playlists;
    private Cursor cursor;

    public PlaylistLoader(Context con) {
        context = con;
        playlists = new ArrayList<>();

    }

    public PlaylistLoader(PlayListLoadListener listener) {
        context = listener.getContext();
        this.listener = listener;
        playlists = new ArrayList<>();

    }

    // Built-in playlists use negative ids
    private void addDefaultPlaylists() {
        // The inserts land in this order: after the first two the list is Favorites, Recently
        // added; indexes 2 and 3 then append Top played and Recently played, giving ids -2, -1,
        // -3, -4.
        NamedItem recentlyAdded = new NamedItem(-1L, context.getString(R.string.recentyl_added));
        playlists.add(0, recentlyAdded);
        NamedItem favorite = new NamedItem(-2L, context.getString(R.string.favorites));
        playlists.add(0, favorite);
        NamedItem topPlayed = new NamedItem(-3L, context.getString(R.string.top_played));
        playlists.add(2, topPlayed);
        NamedItem recentlyPlayed = new NamedItem(-4L, context.getString(R.string.recently_played));
        playlists.add(3, recentlyPlayed);
    }

    /**
     * Column 1 of the projection supplies each NamedItem's id and column 2 its name.
     */
    protected ArrayList<NamedItem> loadPlaylists(Void... params) {
        try {
            String[] columns =
                    {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA};

            cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Audio.Playlists.NAME);
            // Defaults are added before the cursor rows, so the built-in entries come first.
            addDefaultPlaylists();
            // A null or empty cursor leaves only the built-in entries.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NamedItem playlist = new NamedItem(cursor.getLong(1), cursor.getString(2));
                    playlists.add(playlist);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return playlists;
    }

    protected void deliverPlaylists(ArrayList<NamedItem> playlists) {
        // The listener, if any, is told first; then the static PlayListTab list is refreshed with
        // the same list.
        super.onPostExecute(playlists);

        if (listener != null) listener.onPlaylistsLoaded(playlists);

        PlayListTab.updatePlayLists(playlists);
    }

    @Override
    protected ArrayList<NamedItem> doInBackground(Void... params) {
        return loadPlaylists(params);
    }

    @Override
    protected void onPostExecute(ArrayList<NamedItem> result) {
        deliverPlaylists(result);
    }
}
