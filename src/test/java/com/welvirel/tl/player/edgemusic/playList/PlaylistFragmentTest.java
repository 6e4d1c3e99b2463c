/*
 * Checks the playlist tab and the chooser that adds songs to a playlist, with LibraryHost hosting
 * the pages and reading their rows. The tests expect the four built-in playlists ahead of one the
 * user made. They expect the chosen songs to be stored in the playlist in the order they were
 * tapped, and an empty view when the chooser opens with nothing set up.
 */
package com.welvirel.tl.player.edgemusic.playList;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.adapter.LibraryHost;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    @Test
    public void listsTheBuiltInAndTheUsersPlaylists() {
        MusicLibrary.installSongs();
        // The user playlist is made before the fragment is shown, so the first load already
        // contains it.
        AlbumArtHelper.createPlaylist(RuntimeEnvironment.getApplication(), "Road trip");
        PlaylistFragment fragment = LibraryHost.show(LibraryHost.start(), new PlaylistFragment());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        assertEquals(asList("Favourites", "Recently added", "Top played", "Recently played", "Road trip"),
                LibraryHost.texts(list, R.id.gridViewTitleText));
    }

    @Test
    public void songsChosenForANewPlaylistAreInIt() {
        MusicLibrary.installSongs();
        LibraryHost.start();
        // The returned id is handed to the chooser as ID_PLAYLIST and later used to read the
        // playlist back.
        long playlistId = AlbumArtHelper.createPlaylist(RuntimeEnvironment.getApplication(), "Road trip");
        AddSongToPlayList chooser = Robolectric.buildActivity(AddSongToPlayList.class,
                new Intent().putExtra("ID_PLAYLIST", playlistId)).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // Idling lets the chooser's list load before rows are tapped.
        LibraryHost.idle();
        // Rows are tapped as 2 and then 0, and the expected titles follow that tapping order, not
        // the row order.
        LibraryHost.row(list, 2).performClick();
        LibraryHost.row(list, 0).performClick();
        // A RoboMenuItem with the menu_ok id is passed directly, as a tap on the toolbar's OK item
        // would pass it.
        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : PlaylistFragment.getSongs(playlistId)) {
            titles.add(song.title);
        }
        assertEquals(asList("Night Freight", "Copper Lanterns"), titles);
    }

    @Test
    public void withoutStorageAccessTheChooserShowsItsEmptyView() {
        // No songs are installed, LibraryHost.start is not called and no ID_PLAYLIST extra is
        // given before the chooser opens.
        AddSongToPlayList chooser = Robolectric.buildActivity(AddSongToPlayList.class).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.empty_layout).getVisibility());
    }
}
