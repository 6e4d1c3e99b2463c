/*
 * Lets AlbumGridAdapter reach its host's context, activity, overflow menu and click handling
 * without depending on a concrete screen class.
 */
package com.welvirel.tl.player.edgemusic.grid;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * What AlbumGridAdapter needs from the screen that shows it.
 */
public interface AlbumGridHost {
    Context getContext();

    FragmentActivity getActivity();

    void showOverflowMenu(View view, int position);

    boolean handleAlbumClick(ArrayList<Song> songs, int position);
}
