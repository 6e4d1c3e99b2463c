/*
 * Checks folder browsing in DirectoryFragment against the external storage root, which holds one
 * Albums folder prepared by MusicLibrary. The fragment starts at the path "/" listing only Albums,
 * a tap on that row enters it and lists 1.wav, 2.wav and 3.wav in that order, and navigateUp
 * returns to the root listing. The same RecyclerView is read throughout, so each step must rebind
 * it in place.
 */
package com.welvirel.tl.player.edgemusic.directory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.adapter.LibraryHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoryFragmentTest {

    @Test
    public void opensASubfolderAndGoesBackUp() {
        File storage = Environment.getExternalStorageDirectory();
        File albums = new File(storage, "Albums");
        albums.mkdirs();
        MusicLibrary.makeFolder(albums);
        MusicLibrary.install(storage);
        DirectoryFragment fragment = LibraryHost.show(LibraryHost.start(), new DirectoryFragment());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        assertEquals("/", fragment.getPath());
        assertEquals(asList("Albums"), LibraryHost.texts(list, R.id.listViewTitleText));
        LibraryHost.row(list, 0).performClick();
        assertEquals("/Albums", fragment.getPath());
        assertEquals(asList("1.wav", "2.wav", "3.wav"), LibraryHost.texts(list, R.id.listViewTitleText));
        fragment.navigateUp();
        assertEquals("/", fragment.getPath());
        assertEquals(asList("Albums"), LibraryHost.texts(list, R.id.listViewTitleText));
    }
}
