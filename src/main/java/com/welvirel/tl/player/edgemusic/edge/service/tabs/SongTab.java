/*
 * Shows the device's music from the MediaStore audio table in a tab, with a fast scroller and a
 * side letter bar that jumps the list to a letter. Each constructor calls initViews, which
 * inflates the layout, wires the RecyclerView, scroller and SimpleSongAdapter, starts loading, and
 * then attaches the letter bar. Loading runs on an AsyncTask: its constructor clears the shared
 * songs list, and the background query publishes a snapshot after each row. On the UI thread each
 * snapshot adds one song to songs, and songs is then handed to the adapter.
 */
package com.welvirel.tl.player.edgemusic.edge.service.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.adapter.SimpleSongAdapter;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

public class SongTab extends RelativeLayout {
    Context context;
    View rootView;

    private Common app;
    private io.reactivex.disposables.CompositeDisposable tracker;
    private ArrayList<Song> allSongs;
    private ArrayList<Song> songs;
    private SimpleSongAdapter adapter;

    private FastScroller fastScroller;
    private RecyclerView recyclerView;

    WaveSideBarView sideBar;

    public SongTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SongTab(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SongTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * A position of -1 from the adapter means no song starts with the letter. Otherwise
     * scrollToPositionWithOffset with offset 0 pins that song to the top.
     */
    private void scrollToLetter(String letter) {
        int position = adapter.positionOfLetter(letter);
        if (position != -1) {
            recyclerView.scrollToPosition(position);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }


    private void initViews() {

        rootView = inflate(context, R.layout.fragment_album_layout_sv, this);
        tracker = new io.reactivex.disposables.CompositeDisposable();
        app = (Common) context.getApplicationContext();
        allSongs = new ArrayList<>();
        songs = new ArrayList<>();

        fastScroller = rootView.findViewById(R.id.fast_scroller);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        fastScroller.setRecyclerView(recyclerView);


        adapter = new SimpleSongAdapter(context, true);
        recyclerView.setAdapter(adapter);

        // Loading starts before the side bar is looked up, and each built tab runs one query.
        loadSongs();

        sideBar = rootView.findViewById(R.id.side_view_song_sv);
        sideBar.setOnTouchLetterChangeListener(this::scrollToLetter);
    }

    /**
     * Each call makes a new task, and its constructor empties songs on the calling thread before
     * the query begins.
     */
    public void loadSongs() {
        new SongLoadTask().execute();

    }

    /**
     * Progress values are snapshots of the songs read so far. doInBackground ignores the list that
     * querySongs returns, so rows reach the UI only through onProgressUpdate.
     */
    @SuppressLint("StaticFieldLeak")
    class SongLoadTask extends AsyncTask<Void, ArrayList<Song>,Void> {
        SongLoadTask(){
            songs.clear();
        }

        /**
         * Reads every music row with a non-empty title in the stored sort order and turns each
         * into a Song, publishing a snapshot as it goes.
         */
        private ArrayList<Song> querySongs() {

            // Only these nine columns are fetched, so getColumnIndex for any other column would
            // return -1.
            final String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.ARTIST_ID,
            };
            final Uri media_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The stored column (default title_key) and direction (default " ASC", with its own
            // leading space) are joined, giving "title_key ASC" with both defaults. This is passed
            // as the resolver's sort order.
            final String songSortOrder = Preferences.getInstance().getString(Preferences.PrefKey.SONG_SORT_ORDER, "title_key") + Preferences.getInstance().getString(Preferences.PrefKey.SONG_SORT_TYPE, " ASC");
            ArrayList<Song> tempSongs = new ArrayList<>();

            // The selection keeps rows flagged IS_MUSIC=1 whose TITLE is not empty. Its values are
            // written inline, so there are no selection arguments. The query uses
            // Common.getInstance(), not this view's context.
            Cursor cursor = Common.getInstance().getContentResolver().query(media_uri, projection, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''", null, songSortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                // The ID column index is looked up once; the other columns are looked up by name
                // on every row.
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                do {
                    long currentId = cursor.getLong(idColumn);
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    long artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    int track = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    // Arguments follow the Song constructor's order: id, title, album, albumId,
                    // artist, artistId, data, track, duration.
                    tempSongs.add(new Song(currentId, title, album, albumId, artist, artistId, data, track, duration));
                    // Publishes a copy of the list so far after each row, as this thread goes on
                    // adding to it; the UI copies only the newest element.
                    publishProgress(new ArrayList<>(tempSongs));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            return tempSongs;
        }

        @Override
        protected Void doInBackground(Void... voids){
            // A failing query or row read is printed and swallowed, and the tab keeps whatever
            // songs were already published.
            try {
                Log.d("taskissue", "event doInBackground");
                querySongs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(ArrayList<Song>... song) {
            super.onProgressUpdate(song);
            // Append the next loaded song and refresh the adapter
            try {
                // The element at index size() is the first row not yet copied. For example, after
                // 10 updates songs holds 10, so the 11th snapshot gives index 10. An index past
                // the snapshot's end throws and is caught, and that update adds nothing.
                SongTab.this.songs.add(song[0].get(SongTab.this.songs.size()));
                // The adapter receives the same list object on every update.
                adapter.setSongs(SongTab.this.songs);

            }catch (Exception e){
                Log.d("onProgressUpdate","  update fail  ");
            }

        }
    }
}
