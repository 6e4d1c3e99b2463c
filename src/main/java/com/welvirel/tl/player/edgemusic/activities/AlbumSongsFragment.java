/*
 * Builds a header and a song list from the fragment's arguments: "FROM_WHERE" picks the source,
 * "SELECTION_VALUE" the id. showSongs is static so other fragments, such as ArtistSongsFragment,
 * can reuse it. This subclass keeps a reference to the adapter it created and refills it on every
 * resume.
 */
package com.welvirel.tl.player.edgemusic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.adapter.SimpleSongAdapter;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.playList.AddSongToPlayList;
import com.welvirel.tl.player.edgemusic.playList.PlaylistFragment;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import java.util.ArrayList;

/**
 * The songs of one album (or of the playlist or genre named by "FROM_WHERE"), under a header of
 * "HEADER_TITLE" and "HEADER_SUB_TITLE". A tap plays from that song.
 */
public class AlbumSongsFragment extends AlbumFragment {

    private SimpleSongAdapter songAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = showSongs(this, inflater, container);
        // The adapter created inside showSongs is fetched back from the view so onResume can
        // refill it.
        songAdapter = (SimpleSongAdapter) ((RecyclerView) rootView.findViewById(R.id.recyclerView)).getAdapter();
        return rootView;
    }

    /**
     * Reloads the songs, e.g. after songs were added to the playlist.
     */
    @Override
    public void onResume() {
        // AlbumFragment's onResume sees no album adapter in this subclass, so it loads no albums.
        super.onResume();
        songAdapter.setSongs(songsOf(getArguments()));
    }

    static ArrayList<Song> songsOf(Bundle args) {
        // Bundle getters give null and 0 for missing keys, so arguments are expected to carry both
        // keys.
        String fromWhere = args.getString("FROM_WHERE");
        long value = args.getLong("SELECTION_VALUE");
        // Playlists come from PlaylistFragment; any other source goes to QueryBuilder with the id
        // as text, e.g. "ALBUM" and "42".
        if ("PLAYLISTS".equals(fromWhere)) {
            return PlaylistFragment.getSongs(value);
        }
        return QueryBuilder.query(fromWhere, String.valueOf(value));
    }

    /**
     * Builds the header and song list of such a page for the fragment's arguments.
     */
    public static View showSongs(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_album_songs, container, false);
        Bundle args = fragment.getArguments();
        ((TextView) rootView.findViewById(R.id.header_title)).setText(args.getString("HEADER_TITLE"));
        ((TextView) rootView.findViewById(R.id.header_sub_title)).setText(args.getString("HEADER_SUB_TITLE"));
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        SimpleSongAdapter adapter = new SimpleSongAdapter(fragment.getContext(), false);
        // The list is filled here already, so it shows before the first onResume.
        adapter.setSongs(songsOf(args));
        recyclerView.setAdapter(adapter);
        View addSongs = rootView.findViewById(R.id.add_songs);
        // songs can be added to a playlist of the user (not to the built-in ones, with ids below 0)
        if ("PLAYLISTS".equals(args.getString("FROM_WHERE")) && args.getLong("SELECTION_VALUE") >= 0) {
            addSongs.setVisibility(View.VISIBLE);
            // The playlist id travels as "ID_PLAYLIST"; coming back from that screen resumes the
            // page, which refreshes the list.
            addSongs.setOnClickListener(v -> {
                Intent intent = new Intent(fragment.getContext(), AddSongToPlayList.class);
                intent.putExtra("ID_PLAYLIST", args.getLong("SELECTION_VALUE"));
                fragment.startActivity(intent);
            });
        }
        return rootView;
    }
}
