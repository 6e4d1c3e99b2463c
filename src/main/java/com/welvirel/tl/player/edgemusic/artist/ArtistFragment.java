/*
 * Lists the library's artists from MediaStore, sorted by a saved key that is mapped to a
 * MediaStore column, and reloads them on each resume. A FastScroller and a letter side bar scroll
 * the list; the letter lookup is left to the adapter. The adapter calls back into openArtist,
 * which passes the artist's id and name as arguments to an ArtistSongsFragment pushed through
 * MainActivity.addFragment.
 */
package com.welvirel.tl.player.edgemusic.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.model.Artist;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * The artists page, in the saved artist sort order. An artist opens its songs
 * (ArtistSongsFragment, which MainActivity closes through handleBack).
 */
public class ArtistFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ArtistAdapter(this);
        recyclerView.setAdapter(adapter);
        ((FastScroller) rootView.findViewById(R.id.fast_scroller)).setRecyclerView(recyclerView);
        ((WaveSideBarView) rootView.findViewById(R.id.side_view)).setOnTouchLetterChangeListener(this::scrollToLetter);
        return rootView;
    }

    private void scrollToLetter(String letter) {
        int position = adapter.positionForLetter(letter);
        // The adapter returns -1 when no artist starts with the letter, and then the list does not
        // move.
        if (position != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * (Re)loads the artists; MainActivity calls it after a sort change.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped when this class's onCreateView did not run, as in ArtistSongsFragment, which has
        // no artist adapter.
        if (adapter != null) {
            adapter.setArtists(loadArtists());
        }
    }

    private ArrayList<Artist> loadArtists() {
        // the stored sort keys name the artist's fields; the library names those columns so
        String key = Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_ORDER, "artistName");
        // "noOfAlbumsByArtist" maps to number_of_albums and "noOfTracksByArtist" to
        // number_of_tracks; any other key, including the default "artistName", maps to artist_key.
        String column = key.equals("noOfAlbumsByArtist") ? "number_of_albums"
                : key.equals("noOfTracksByArtist") ? "number_of_tracks" : "artist_key";
        // For example, "noOfTracksByArtist" with " DESC" gives "number_of_tracks DESC"; the sort
        // type must start with a space.
        String order = column + Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_TYPE, " ASC");
        ArrayList<Artist> artists = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_tracks", "number_of_albums"}, null, null, order);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // No art is read here, so the third argument is null. Tracks and albums come from
                // projection indexes 2 and 3.
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), null, cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }

    void openArtist(Artist artist) {
        // The argument keys are the ones AlbumSongsFragment.showSongs and songsOf read. The empty
        // subtitle leaves that header line blank.
        Bundle args = new Bundle();
        args.putString("HEADER_TITLE", artist.name);
        args.putString("HEADER_SUB_TITLE", "");
        args.putString("FROM_WHERE", "ARTIST");
        args.putLong("SELECTION_VALUE", artist.id);
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        fragment.setArguments(args);
        ((MainActivity) getActivity()).addFragment(fragment);
    }

    /**
     * Closes this page when it was opened over the main screen (MainActivity.addFragment).
     */
    public void handleBack() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
