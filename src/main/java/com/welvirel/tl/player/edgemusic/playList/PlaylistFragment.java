/*
 * Shows the built-in and user playlists in a RecyclerView and opens one as a song page.
 * onCreateView wires up the list, adapter, fast scroller and letter side bar. On each onResume,
 * and each time the pager turns to this page, a new PlaylistLoader runs with this fragment as its
 * listener, and onPlaylistsLoaded hands the result to the adapter. openPlaylist passes a
 * playlist's id to AlbumSongsFragment as SELECTION_VALUE. The static getSongs maps such an id to
 * songs, with fixed negative ids for the built-in lists.
 */
package com.welvirel.tl.player.edgemusic.playList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.activities.AlbumSongsFragment;
import com.welvirel.tl.player.edgemusic.dialogs.PlaylistDialogFragment;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.model.NamedItem;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * The playlists page: the built-in lists (favourites, recently added, top played, recently
 * played) and the user's playlists. A playlist opens its songs; the menu makes a new playlist.
 */
public class PlaylistFragment extends Fragment implements PlayListLoadListener {

    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the options-menu callbacks below are not delivered to this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_song_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlaylistAdapter(this);
        recyclerView.setAdapter(adapter);
        ((FastScroller) rootView.findViewById(R.id.fast_scroller)).setRecyclerView(recyclerView);
        ((WaveSideBarView) rootView.findViewById(R.id.side_view)).setOnTouchLetterChangeListener(letter -> {
            // getPositionForSection gives -1 when no row falls under the touched letter, and the
            // list then stays put; otherwise that row is scrolled to the top with no offset.
            int position = adapter.getPositionForSection(letter);
            if (position != -1) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            new PlaylistLoader(this).execute();
        }
    }

    /**
     * The pager keeps this page: turned to, it shows the playlists made on other pages since.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can set the hint before onCreateView, while adapter is still null; no load
        // starts then, and onResume loads once the view exists.
        if (isVisibleToUser && adapter != null) {
            new PlaylistLoader(this).execute();
        }
    }

    @Override
    public void onPlaylistsLoaded(ArrayList<NamedItem> playlists) {
        adapter.setPlaylists(playlists);
    }

    /**
     * Adds "new playlist" to the menu that MainActivity builds for this page.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onPrepareOptionsMenu runs each time the menu is prepared, so the lookup keeps the item
        // from being added twice.
        if (menu.findItem(R.id.new_playlist) == null) {
            menu.add(0, R.id.new_playlist, 0, R.string.new_playlist);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_playlist) {
            new PlaylistDialogFragment().show(getActivity().getSupportFragmentManager(), "FRAGMENT_TAG");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void openPlaylist(NamedItem playlist) {
        Bundle args = new Bundle();
        // The page gets the playlist name as title, an empty subtitle, the source tag PLAYLISTS
        // and the playlist id, which may be one of the negative built-in ids handled by getSongs.
        args.putString("HEADER_TITLE", playlist.name);
        args.putString("HEADER_SUB_TITLE", "");
        args.putString("FROM_WHERE", "PLAYLISTS");
        args.putLong("SELECTION_VALUE", playlist.itemId);
        AlbumSongsFragment fragment = new AlbumSongsFragment();
        fragment.setArguments(args);
        ((MainActivity) getActivity()).addFragment(fragment);
    }

    /**
     * The songs of a playlist; the built-in ones (ids below 0, see PlaylistLoader) come from the
     * favourites, the media library and the play history.
     */
    public static ArrayList<Song> getSongs(long playlistId) {
        Common app = Common.getInstance();
        // Fixed ids: -2 favourites, -1 recently added, -3 top tracks, -4 recently played; any
        // other id, including 0, is queried as a playlist through QueryBuilder.
        if (playlistId == -2) {
            return app.getFavorites().getFavorites();
        } else if (playlistId == -1) {
            return recentlyAdded();
        } else if (playlistId == -3) {
            return app.getDatabaseHelper().getTopTracks();
        } else if (playlistId == -4) {
            return app.getDatabaseHelper().getRecentlyPlayed();
        }
        return QueryBuilder.query("PLAYLISTS", String.valueOf(playlistId));
    }

    private static ArrayList<Song> recentlyAdded() {
        // The cut-off is in epoch seconds: now minus RECENTLY_ADDED_WEEKS weeks, default 1. With 2
        // weeks it is now minus 2 * 7 * 24 * 3600 = 1,209,600 seconds; the 7L keeps the product in
        // long arithmetic.
        long since = System.currentTimeMillis() / 1000
                - Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1) * 7L * 24 * 3600;
        return QueryBuilder.query("RECENTLY_ADDED", String.valueOf(since));
    }

    /**
     * Closes this page when it was opened over the main screen (MainActivity.addFragment).
     */
    public void handleBack() {
        // Removes this page in a new transaction on the activity's fragment manager; commit
        // schedules the removal rather than running it at once.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
