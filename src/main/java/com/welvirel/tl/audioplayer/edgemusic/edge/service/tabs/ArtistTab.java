/*
 * Shows a single-column list of artists. initView inflates the shared layout, wires the recycler,
 * fast scroller and letter side bar, then starts LoadArtistsTask. The task reads ArtistTable on a
 * background thread and publishes a copy of the rows read so far after each row. On the UI thread,
 * onProgressUpdate appends the one new row to the artists field and hands that list to the
 * adapter. The side bar asks the adapter for a letter's first position and scrolls there.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.service.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvirel.tl.audioplayer.edgemusic.Views.FastScroller;
import com.welvirel.tl.audioplayer.edgemusic.database.DatabaseHelper;
import com.welvirel.tl.audioplayer.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.audioplayer.edgemusic.model.ArtistItem;
import com.welvirel.tl.audioplayer.edgemusic.preferences.AppPreferences;
import com.welvirel.tl.audioplayer.edgemusic.artists.ArtistAdapter;
import com.welvirel.tl.player.edgemusic.R;

import java.util.ArrayList;

public class ArtistTab extends RelativeLayout {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private FastScroller fastScroller;
    private ArrayList<ArtistItem> artists;
    Context context;
    View rootView;
    WaveSideBarView sideBar;
    public ArtistTab(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ArtistTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ArtistTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    private void initView()
    {
        // Passing this as the root attaches the layout to this view and returns this view itself,
        // so rootView is the tab and the find calls search the inflated children.
        rootView=RelativeLayout.inflate(context, R.layout.fragment_album_layout_sv,this);

             recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            fastScroller = (FastScroller) rootView.findViewById(R.id.fast_scroller);
            fastScroller.setRecyclerView(recyclerView);
            artists = new ArrayList<>();
            // A span count of 1 gives one column, so the grid behaves as a plain list;
            // GridLayoutManager extends LinearLayoutManager, which is what the side bar listener
            // casts to.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ArtistAdapter(context);
            recyclerView.setAdapter(adapter);
            loadArtists();
        sideBar = rootView.findViewById(R.id.side_view_song_sv);
        // Jump to the first entry for the touched letter
        sideBar.setOnTouchLetterChangeListener(letter -> {
            int position = adapter.getPositionForLetter(letter);
            // getPositionForLetter returns -1 when no entry matches, and the list then stays put;
            // scrollToPositionWithOffset with offset 0 puts the entry's top at the top of the list
            // rather than merely into view.
            if (position != -1) {
                recyclerView.scrollToPosition(position);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        });

    }

    public void loadArtists() {
        // Each call builds a new task, whose constructor empties artists on the calling thread
        // before any row is loaded.
        new LoadArtistsTask().execute();
    }
    @SuppressLint("StaticFieldLeak")
    class LoadArtistsTask extends AsyncTask<Void, ArrayList<ArtistItem>, Void> {

        LoadArtistsTask() {
            artists.clear();
        }

        @Override
        protected Void doInBackground(final Void... unused) {
            try {
                Log.d("taskissue", "event doInBackground");
                // The returned list is discarded; rows reach the screen only through
                // publishProgress, and an exception leaves whatever rows were already published.
                queryArtists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * publishProgress hands over a copy of the list so far every time, so each call adds
         * exactly one item: the one at the index equal to the count already shown. There is one
         * call per row, so every row is added once and in query order.
         */
        @Override
        protected final void onProgressUpdate(ArrayList<ArtistItem>... progress) {
            super.onProgressUpdate(progress);
            try {
                // Append the next loaded item that is not shown yet
                artists.add(progress[0].get(artists.size()));
                // The same artists list is passed every time; if the index is out of range the
                // exception is logged and nothing is added.
                adapter.setItems(artists);
            } catch (Exception e) {
                Log.d("onProgressUpdate", "  update fail  ");
            }
        }

        public ArrayList<ArtistItem> queryArtists() {
            final ArrayList<ArtistItem> items = new ArrayList<>();
            // With the defaults this reads SELECT * FROM ArtistTable ORDER BY artistName ASC; the
            // space before the direction comes from the sort type value, not from this string.
            final String query = "SELECT * FROM ArtistTable ORDER BY " +
                    AppPreferences.getInstance().getValue(AppPreferences.PreferenceKey.ARTIST_SORT_ORDER, "artistName") +
                    AppPreferences.getInstance().getValue(AppPreferences.PreferenceKey.ARTIST_SORT_TYPE, " ASC");
            final Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are looked up by name on every row, and each row becomes one
                        // ArtistItem built from id, name, album art, track count and album count
                        // in that order.
                        ArtistItem artistItem = new ArtistItem(cursor.getLong(cursor.getColumnIndex("artistId")),
                                cursor.getString(cursor.getColumnIndex("artistName")),
                                cursor.getString(cursor.getColumnIndex("artistAlbumArt")),
                                cursor.getInt(cursor.getColumnIndex("noOfTracksByArtist")),
                                cursor.getInt(cursor.getColumnIndex("noOfAlbumsByArtist")));
                        items.add(artistItem);
                        // Publish a copy after each row so the list fills in while loading
                        publishProgress(new ArrayList<>(items));

                    } while (cursor.moveToNext());
                }
                // Runs only when the query returned a cursor; an empty table skips the loop and
                // still closes it.
                cursor.close();
            }
            return items;
        }
    }
}
