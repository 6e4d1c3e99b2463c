/*
 * Shows the library's albums in a grid, queried from MediaStore in the sort order saved in
 * Preferences, and reloads them on each resume. A FastScroller and a letter side bar scroll the
 * grid; the letter bar jumps to the first title starting with the letter. The overflow menu's play
 * item queries the album's songs and hands them to the shared PlaybackController.
 * AlbumSongsFragment extends this class but builds its own view, so the album-loading fields here
 * stay unused in that subclass.
 */
package com.welvirel.tl.player.edgemusic.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.grid.AlbumGridAdapter;
import com.welvirel.tl.player.edgemusic.grid.AlbumGridHost;
import com.welvirel.tl.player.edgemusic.model.Album;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * The albums page: a grid of the library's albums in the saved album sort order. An album opens
 * its songs (AlbumSongsFragment, which MainActivity closes through handleBack).
 */
public class AlbumFragment extends Fragment implements AlbumGridHost {

    private RecyclerView recyclerView;
    private AlbumGridAdapter adapter;
    /**
     * Kept in the same order as the adapter, so positions from the letter bar and overflow menu
     * index it directly.
     */
    private ArrayList<Album> albums = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Common.getGridColumns()));
        adapter = new AlbumGridAdapter(this);
        recyclerView.setAdapter(adapter);
        ((FastScroller) rootView.findViewById(R.id.fast_scroller)).setRecyclerView(recyclerView);
        ((WaveSideBarView) rootView.findViewById(R.id.side_view)).setOnTouchLetterChangeListener(this::scrollToLetter);
        return rootView;
    }

    private void scrollToLetter(String letter) {
        // Linear search for the first title whose upper-case form starts with the letter. Null
        // titles are skipped, and when nothing matches the grid stays where it is.
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).title != null && albums.get(i).title.toUpperCase().startsWith(letter)) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * (Re)loads the albums; MainActivity calls it after a sort change.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter only exists when this class's onCreateView ran. A subclass that builds its
        // own view skips the album query here.
        if (adapter != null) {
            albums = loadAlbums();
            adapter.setAlbums(albums);
        }
    }

    private ArrayList<Album> loadAlbums() {
        ArrayList<Album> list = new ArrayList<>();
        // The saved type is appended directly to the column name, so it must carry its own leading
        // space: "album_key" + " ASC" gives "album_key ASC".
        String order = Preferences.getInstance().getString(Preferences.PrefKey.ALBUM_SORT_ORDER, "album_key")
                + Preferences.getInstance().getString(Preferences.PrefKey.ALBUM_SORT_TYPE, " ASC");
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album", "artist"}, null, null, order);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection above: id, album title, artist.
                list.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public void showOverflowMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(R.string.play);
        // The menu has one item, so any click plays. The album is looked up by the position
        // captured when the menu was opened.
        popupMenu.setOnMenuItemClickListener(item -> {
            ArrayList<Song> songs = QueryBuilder.query("ALBUM", String.valueOf(albums.get(position).id));
            // An album with no songs starts nothing; otherwise playback starts at the first song.
            if (songs.size() > 0) {
                ((Common) getContext().getApplicationContext()).getPlaybackController().playFrom(songs, 0);
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * The grid opens the album's songs itself.
     */
    @Override
    public boolean handleAlbumClick(ArrayList<Song> songs, int position) {
        return false;
    }

    /**
     * Closes this page when it was opened over the main screen (MainActivity.addFragment).
     */
    public void handleBack() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
