/*
 * Checks that the albums, artists and genres pages list the installed library and reorder it when
 * their sort preferences change. Each page is added to one plain host activity, and its rows are
 * read by binding every adapter position. After the default order is checked, the artist and genre
 * preferences are changed and onResume is called by hand, which the asserts expect to requery both
 * lists.
 */
package com.welvirel.tl.player.edgemusic.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.adapter.LibraryHost;
import com.welvirel.tl.player.edgemusic.artist.ArtistFragment;
import com.welvirel.tl.player.edgemusic.genre.GenreFragment;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.utils.Preferences.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The albums, artists and genres pages; artists and genres also in the sort order MainActivity's
 * menu sets (albums: MainActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest {

    /**
     * The view exists only once show() has committed the fragment; before that getView() gives
     * null.
     */
    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void pagesListTheLibraryAndFollowTheirSortOrder() {
        MusicLibrary.installSongs();
        AppCompatActivity activity = LibraryHost.start();
        AlbumFragment albums = LibraryHost.show(activity, new AlbumFragment());
        ArtistFragment artists = LibraryHost.show(activity, new ArtistFragment());
        GenreFragment genres = LibraryHost.show(activity, new GenreFragment());
        assertEquals(asList("Coastline", "Long Haul"), LibraryHost.texts(list(albums), R.id.gridViewTitleText));
        assertEquals(asList("Ana Reyes", "The Railmen"), LibraryHost.texts(list(artists), R.id.gridViewTitleText));
        // The subtexts read in row order, so Ana Reyes has two songs and The Railmen one.
        assertEquals(asList("2 songs | 1 album", "1 song | 1 album"), LibraryHost.texts(list(artists), R.id.gridViewSubText));
        assertEquals(asList("Jazz", "Rock"), LibraryHost.texts(list(genres), R.id.gridViewTitleText));
        assertEquals(asList("1 album", "1 album"), LibraryHost.texts(list(genres), R.id.gridViewSubText));

        // Under this order, The Railmen (1 song) comes before Ana Reyes (2 songs).
        Preferences.getInstance().set(PrefKey.ARTIST_SORT_ORDER, "noOfTracksByArtist");
        // The genre sort type holds " DESC" with its leading space; with it, Rock comes before
        // Jazz, the reverse of the first order.
        Preferences.getInstance().set(PrefKey.GENRE_SORT_TYPE, " DESC");
        // onResume is called directly, without a lifecycle pass; the asserts after it show that
        // resuming reloads the lists in the stored order.
        artists.onResume();
        genres.onResume();
        assertEquals(asList("The Railmen", "Ana Reyes"), LibraryHost.texts(list(artists), R.id.gridViewTitleText));
        assertEquals(asList("Rock", "Jazz"), LibraryHost.texts(list(genres), R.id.gridViewTitleText));
    }
}
