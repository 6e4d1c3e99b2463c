/*
 * Lists music tracks from the device's MediaStore, with a fast scroller and a letter side bar.
 * initView wires the views and starts LoadSongsTask, which queries MediaStore on a background
 * thread and publishes a copy of the songs read so far after each row. On the UI thread,
 * onProgressUpdate appends the single new song to the songs field and passes it to the adapter.
 * The list thus grows row by row in query order.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.service.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvirel.tl.audioplayer.edgemusic.Common;
import com.welvirel.tl.audioplayer.edgemusic.Views.FastScroller;
import com.welvirel.tl.audioplayer.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.audioplayer.edgemusic.model.Song;
import com.welvirel.tl.audioplayer.edgemusic.preferences.AppPreferences;
import com.welvirel.tl.player.edgemusic.R;

import java.util.ArrayList;

public class SongTab extends RelativeLayout {
    private RecyclerView recyclerView;
    private com.welvirel.tl.audioplayer.edgemusic.songs.SongAdapter adapter;
    private FastScroller fastScroller;
    Context context;
    /**
     * The list the adapter shows; it is filled only on the UI thread by onProgressUpdate and
     * emptied when a new LoadSongsTask is built.
     */
    private ArrayList<Song> songs;
    View rootView;
    WaveSideBarView sideBar;
    public SongTab(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SongTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SongTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    private void initView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rootView=RelativeLayout.inflate(context, R.layout.fragment_album_layout_sv,this);

                songs = new ArrayList<>();
                fastScroller = (FastScroller) rootView.findViewById(R.id.fast_scroller);
                recyclerView = rootView.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(layoutManager);
                fastScroller.setRecyclerView(recyclerView);
                adapter = new com.welvirel.tl.audioplayer.edgemusic.songs.SongAdapter(context, true);
                recyclerView.setAdapter(adapter);
                loadSongs();

        sideBar = rootView.findViewById(R.id.side_view_song_sv);
        // Jump to the first entry for the touched letter
        sideBar.setOnTouchLetterChangeListener(letter -> {
            int position = adapter.getPositionForLetter(letter);
            // -1 means no song matches the letter; otherwise offset 0 brings that song to the top
            // of the list instead of just into view.
            if (position != -1) {
                recyclerView.scrollToPosition(position);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        });
    }

    public void loadSongs() {
        // Every call starts a fresh task, and its constructor clears songs before loading begins.
        new LoadSongsTask().execute();
    }

@SuppressLint("StaticFieldLeak")
class LoadSongsTask extends AsyncTask<Void, ArrayList<Song>, Void> {

    LoadSongsTask() {
        songs.clear();
    }

    @Override
    protected Void doInBackground(final Void... unused) {
        try {
            Log.d("taskissue", "event doInBackground");
            // The returned list is not used; songs reach the list only through publishProgress,
            // and an exception stops loading but keeps the rows already published.
            querySongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(ArrayList<Song>... progress) {
        super.onProgressUpdate(progress);
        // Example: when the fifth row is published, songs already holds four, so index 4 picks the
        // fifth song; a failing get or setItems is only logged.
        try {
            // Append the next loaded item that is not shown yet
            songs.add(progress[0].get(songs.size()));
            adapter.setItems(songs);
        } catch (Exception e) {
            Log.d("onProgressUpdate", "  update fail  ");
        }
    }

    private ArrayList<Song> querySongs() {
        final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID};

        Uri source = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // With no stored preferences this is title_key ASC, sorting ascending by MediaStore's
        // title key column; the leading space in the sort type separates column and direction.
        final String sortOrder = AppPreferences.getInstance().getValue(AppPreferences.PreferenceKey.SONG_SORT_ORDER, MediaStore.Audio.Media.TITLE + "_key")
                + AppPreferences.getInstance().getValue(AppPreferences.PreferenceKey.SONG_SORT_TYPE, " ASC");


        // This local list shadows the songs field: the query fills it and its copies are
        // published, while the field changes only in onProgressUpdate.
        final ArrayList<Song> songs = new ArrayList<>();
        // The selection keeps only rows flagged as music whose title is not empty.
        Cursor cursor = Common.getInstance().getContentResolver().query(source, projection, MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''", null, sortOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The id column index is looked up once, while the other columns are looked up by
                // name on every row.
                int colId = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                do {
                    final Song song = new Song(
                            cursor.getLong(colId),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                    );
                    songs.add(song);
                    // Publish a copy after each row so the list fills in while loading
                    publishProgress(new ArrayList<>(songs));

                } while (cursor.moveToNext());

            }
        }
        // Also closes a cursor that had no rows, since this sits outside the moveToFirst check.
        if (cursor != null) cursor.close();
        return songs;
    }

}
}
