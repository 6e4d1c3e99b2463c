/*
 * Checks that typing into the search field filters the library's songs by title: "tide" matches
 * "Morning Tide", so the match ignores case.
 */
package com.welvirel.tl.player.edgemusic.search;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.adapter.LibraryHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void findsSongsByTitle() {
        MusicLibrary.installSongs();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText searchText = activity.findViewById(R.id.search_text);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The assert follows setText with no looper idling, so the list is expected to update
        // synchronously.
        searchText.setText("tide");
        assertEquals(singletonList("Morning Tide"), LibraryHost.texts(list, R.id.listViewTitleText));
    }
}
