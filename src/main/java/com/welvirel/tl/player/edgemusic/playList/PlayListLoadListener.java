/*
 * Callback pair for the playlist loader: the implementer supplies a Context for the query and then
 * receives the loaded playlists.
 */
package com.welvirel.tl.player.edgemusic.playList;

import android.content.Context;

import com.welvirel.tl.player.edgemusic.model.NamedItem;

import java.util.ArrayList;

/**
 * Gets the playlists that PlaylistLoader has read.
 */
public interface PlayListLoadListener {
    Context getContext();

    void onPlaylistsLoaded(ArrayList<NamedItem> playlists);
}
