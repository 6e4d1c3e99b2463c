/*
 * Screen where the user picks songs for the playlist whose id arrives in the intent. onCreate sets
 * up the toolbar, list and fast scroller. If the permission check passes, it loads all songs on an
 * I/O thread and hands them to SongSelectAdapter on the main thread. Typing in the search field
 * swaps the adapter's list for search results. The OK menu item writes the adapter's selected
 * songs into the playlist and closes the screen.
 */
package com.welvirel.tl.player.edgemusic.playList;

import io.reactivex.Observable;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;

import java.util.ArrayList;

public class AddSongToPlayList extends android.support.v7.app.AppCompatActivity
        implements SearchView.OnQueryTextListener {
    long playlistId;
    private RecyclerView recyclerView;
    private SongSelectAdapter adapter;
    private Toolbar toolbar;
    private FastScroller fastScroller;
    private LinearLayout emptyLayout;
    private SearchView searchView;
    /**
     * Holds the song-loading subscription so that onDestroy can cancel it and no result reaches a
     * destroyed activity.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Created once in onCreate and refilled in place by each load result.
     */
    private ArrayList<Song> songs;

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void loadSongs() {
        // The query runs on the RxJava I/O scheduler and the result arrives on the Android main
        // thread, where the adapter may be touched; the subscription goes into disposables so it
        // ends with the activity.
        disposables.add(Observable.fromCallable(AddSongToPlayList::querySongs).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<Song>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ArrayList<Song> songs) {
                // Clearing before addAll makes a repeated load replace the list instead of
                // appending duplicates.
                AddSongToPlayList.this.songs.clear();
                AddSongToPlayList.this.songs.addAll(songs);
                AddSongToPlayList.this.adapter.setSongs(AddSongToPlayList.this.songs);
            }
        }));
    }

    private static ArrayList<Song> querySongs() {
        return QueryBuilder.query("SONGS", "");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of the text replaces the adapter's list with MusicScanner.search results for
        // the current text.
        adapter.setSongs(com.welvirel.tl.player.edgemusic.songCutter.Ringdroid.MusicScanner.search(newText));
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_song_layout);
        // Falls back to 0 when the intent has no "ID_PLAYLIST" extra.
        playlistId = getIntent().getLongExtra("ID_PLAYLIST", 0L);

        songs = new ArrayList<>();
        disposables = new io.reactivex.disposables.CompositeDisposable();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Choose songs");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(v -> AddSongToPlayList.this.onNavigationClick(v));

        recyclerView = findViewById(R.id.recycler_view);
        fastScroller = findViewById(R.id.fast_scroller);
        emptyLayout = findViewById(R.id.empty_layout);
        fastScroller.setRecyclerView(recyclerView);

        // The adapter gets the playlist id, and the OK item later reads its selectedSongs.
        adapter = new SongSelectAdapter(playlistId, getApplicationContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Without permission nothing is queried; the list and scroller are hidden and the empty
        // layout is shown instead.
        boolean hasPermission = com.welvirel.tl.player.edgemusic.songCutter.Ringdroid.MusicScanner.checkPermission(this, false);
        if (hasPermission) {
            loadSongs();
        } else {
            fastScroller.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_song_options, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        // Both calls keep the search field expanded rather than collapsed to an icon, and
        // clearFocus keeps it from taking focus when the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ok:
                // -2 is the id PlaylistLoader gives the built-in favorites entry, so nothing is
                // written for it here; the screen closes either way.
                if (playlistId != -2L) {
                    AlbumArtHelper.addSongsToPlaylist(getApplicationContext(), playlistId, adapter.selectedSongs);
                }
                finish();
                return true;
        }
        return false;
    }
}
