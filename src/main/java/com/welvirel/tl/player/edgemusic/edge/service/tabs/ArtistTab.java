/*
 * Shows the artists stored in the app's SQLite table "ArtistTable" in a tab, with a fast scroller
 * and a side letter bar that jumps the list to a letter. Each constructor calls initViews, which
 * inflates the layout, wires the RecyclerView, scroller and adapter, starts loading, and then
 * attaches the letter bar. Loading runs on an AsyncTask that clears the shared artists list, reads
 * rows in the order stored in Preferences, and publishes a snapshot after each row. On the UI
 * thread each snapshot adds one artist to the tab's list, which is then handed to the adapter.
 */
package com.welvirel.tl.player.edgemusic.edge.service.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.artist.ArtistAdapter;
import com.welvirel.tl.player.edgemusic.database.DatabaseHelper;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.model.Artist;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ArtistTab extends RelativeLayout {
    Context context;
    View rootView;
    private io.reactivex.disposables.CompositeDisposable tracker;
    private Common app;

    private ArrayList<Artist> artists;
    private ArtistAdapter adapter;

    private FastScroller fastScroller;
    private RecyclerView recyclerView;

    WaveSideBarView sideBar;

    public ArtistTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ArtistTab(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ArtistTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Asks the adapter for the first position of the letter; -1 means no match and leaves the list
     * where it is. scrollToPositionWithOffset with offset 0 pins the item to the top, where
     * scrollToPosition alone only brings it into view.
     */
    private void scrollToLetter(String letter) {
        int position = adapter.positionForLetter(letter);
        if (position != -1) {
            recyclerView.scrollToPosition(position);
            // The cast holds because the GridLayoutManager set in initViews extends
            // LinearLayoutManager.
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }


    private void initViews() {
        rootView = inflate(context, R.layout.fragment_album_layout_sv, this);
        tracker = new io.reactivex.disposables.CompositeDisposable();
        app = (Common) context.getApplicationContext();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        fastScroller = rootView.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        artists = new ArrayList<>();

        // A grid with a span count of 1 lays the artists out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        adapter = new ArtistAdapter(context);
        recyclerView.setAdapter(adapter);

        loadArtists();

        sideBar = rootView.findViewById(R.id.side_view_song_sv);
        sideBar.setOnTouchLetterChangeListener(this::scrollToLetter);
    }

    /**
     * Each call makes a new task, and its constructor empties artists on the calling thread before
     * the query begins.
     */
    public void loadArtists() {
        new ArtistLoadTask().execute();
    }

    /**
     * Progress values are list snapshots. doInBackground ignores the list that queryArtists
     * returns, so rows reach the UI only through onProgressUpdate.
     */
    @SuppressLint("StaticFieldLeak")
    class ArtistLoadTask extends AsyncTask<Void, ArrayList<Artist>,Void> {

        ArtistLoadTask(){
            artists.clear();
        }
        @Override
        protected  Void doInBackground(Void... voids) {
            // Any exception from the query is printed and swallowed, so the tab keeps the rows
            // published before it.
            try {
                Log.d("taskissue", "event doInBackground");
                queryArtists();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
        public  ArrayList<Artist> queryArtists() {
            ArrayList<Artist> artists = new ArrayList<>();
            // ORDER BY joins two stored strings, the column (default artistName) and the
            // direction, whose default " ASC" carries its own leading space. With both defaults
            // the query ends "ORDER BY artistName ASC", so a stored direction needs that space
            // too.
            String sql = "SELECT * FROM ArtistTable" + " ORDER BY " + Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_ORDER, "artistName") + Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_TYPE, " ASC");

            SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase();

            Cursor cursor = database.rawQuery(sql, null);


            // On an empty table moveToFirst is false, nothing is published and the list stays
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column indices are looked up by name on every row, and the five values go
                    // into the Artist constructor in this order.
                    artists.add(new Artist(cursor.getLong(cursor.getColumnIndex("artistId")),
                            cursor.getString(cursor.getColumnIndex("artistName")),
                            cursor.getString(cursor.getColumnIndex("artistAlbumArt")),
                            cursor.getInt(cursor.getColumnIndex("noOfTracksByArtist")),
                            cursor.getInt(cursor.getColumnIndex("noOfAlbumsByArtist"))
                    ));
                    // Publishes a copy of the list so far after every row, as this thread goes on
                    // adding to it; the UI side takes only the element it has not copied yet.
                    publishProgress(new ArrayList<>(artists));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            return artists;
        }

        @Override
        protected final void onProgressUpdate(ArrayList<Artist>... artists) {
            super.onProgressUpdate(artists);
            // Append the next loaded artist and refresh the adapter
            try{
                // The element at index size() is the first row not yet copied. For example, after
                // three updates the list holds three artists, so the fourth snapshot of four rows
                // gives index 3. An index past the snapshot's end throws, and it is caught below,
                // so that update adds nothing.
                ArtistTab.this.artists.add(artists[0].get(ArtistTab.this.artists.size()));
                // The adapter receives the same list object on every update.
                adapter.setArtists(ArtistTab.this.artists);
            }catch (Exception e){
                Log.d("onProgressUpdate","  update fail  ");
            }

        }
    }
}
