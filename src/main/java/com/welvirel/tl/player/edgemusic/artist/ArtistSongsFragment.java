/*
 * Shows one artist's songs through AlbumSongsFragment.showSongs, which runs a one-time query. Its
 * inherited onResume finds no artist adapter and reloads nothing, and the inherited handleBack
 * lets MainActivity close it.
 */
package com.welvirel.tl.player.edgemusic.artist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.tl.player.edgemusic.activities.AlbumSongsFragment;

/**
 * The songs of one artist ("SELECTION_VALUE"), under a header; a tap plays from that song.
 */
public class ArtistSongsFragment extends ArtistFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return AlbumSongsFragment.showSongs(this, inflater, container);
    }
}
