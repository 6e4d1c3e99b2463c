/*
 * Exercises the main screen through several paths: the startup tab read from preferences, the
 * per-tab toolbar menu and its album sort items, back in the folder tab, the bottom bar showing a
 * saved queue while nothing plays, and the rating dialog's never button. Each test opens the
 * activity through open, which stores the startup tab first. turnTo switches tabs the way a user
 * would and returns the page fragment. Songs are installed before every test so the album, artist
 * and queue lists have content.
 */
package com.welvirel.tl.player.edgemusic.launcherActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.directory.DirectoryFragment;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.grid.AlbumGridAdapter;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.utils.Preferences.PrefKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void songs() {
        // Runs before each test, so every list reads the same installed songs.
        MusicLibrary.installSongs();
    }

    private static MainActivity open(String startupTab) {
        // commit writes synchronously, so the startup tab is stored before setup creates the
        // activity that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_key_startup_screen", startupTab).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensOnTheStoredStartupTab() {
        // The value is stored in lower case while the tab title is upper case, so the test expects
        // the choice of tab not to depend on case.
        MainActivity main = open("albums");
        assertEquals("ALBUMS", main.pagerAdapter.getTabTitle(main.viewPager.getCurrentItem()));
    }

    /** Turns to a tab as the user does; returns its page. */
    public static Fragment turnTo(MainActivity main, String tab) {
        // Tabs are found by title rather than by a fixed index.
        for (int i = 0; i < main.pagerAdapter.getCount(); i++) {
            if (main.pagerAdapter.getTabTitle(i).equals(tab)) {
                main.viewPager.setCurrentItem(i);
                // Idling lets the page change and the fragment's view creation run before the
                // fragment is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return main.pagerAdapter.getFragment(i);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void eachTabShowsItsMenuWhoseSortItemsStoreTheOrderAndReloadThePage() {
        // Starts from ascending order by album name; the sort type keeps its leading space as
        // stored.
        Preferences.getInstance().putString(PrefKey.ALBUM_SORT_ORDER, "album");
        Preferences.getInstance().putString(PrefKey.ALBUM_SORT_TYPE, " ASC");
        // Opens on another tab so that ALBUMS is reached by turning to it.
        MainActivity main = open("EDGE");
        RecyclerView grid = turnTo(main, "ALBUMS").getView().findViewById(R.id.recyclerView);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Section names are the first letters of the first album, so C and then L show the order
        // of the list.
        assertEquals("C", ((AlbumGridAdapter) grid.getAdapter()).getSectionName(0)); // Coastline

        main.onOptionsItemSelected(menu.findItem(R.id.album_sort_type));
        // The grid is checked right after the toggle, with no idle, so the reload is expected to
        // happen at once.
        assertEquals(" DESC", Preferences.getInstance().getString(PrefKey.ALBUM_SORT_TYPE, null));
        assertEquals("L", ((AlbumGridAdapter) grid.getAdapter()).getSectionName(0)); // Long Haul
        shadowOf(Looper.getMainLooper()).idle();
        // With DESC still stored, sorting by year puts Coastline, from 2003, ahead of the album
        // from 1998.
        main.onOptionsItemSelected(menu.findItem(R.id.album_sort_year));
        assertEquals("C", ((AlbumGridAdapter) grid.getAdapter()).getSectionName(0)); // 2003 after 1998

        turnTo(main, "ARTISTS");
        // After turning to ARTISTS the album sort item is gone and the artist one is present, so
        // the menu is rebuilt for each tab.
        assertNull(menu.findItem(R.id.album_sort_year));
        assertNotNull(menu.findItem(R.id.artist_sort_name));
        // A second activity is built over the stored DESC year order; no assertion follows, so
        // only its setup has to succeed.
        open("ALBUMS"); // starts again in the stored order
    }

    @Test
    public void backInASubfolderGoesUpAndStays() {
        // A Music folder is created in external storage so the root of the folder tab has an entry
        // to open.
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        MainActivity main = open("DIRECTORY");
        DirectoryFragment directory = (DirectoryFragment) main.pagerAdapter.getFragment(main.viewPager.getCurrentItem());
        RecyclerView list = directory.getView().findViewById(R.id.recyclerView);
        // Clicking the first row opens that folder, the only entry the test creates.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("/Music", directory.getPath());

        // Back is expected to go up one level instead of leaving, so the activity must not be
        // finishing.
        main.onBackPressed();
        assertEquals("/", directory.getPath());
        assertFalse(main.isFinishing());
    }

    @Test
    public void bottomBarShowsTheSavedQueueWhileNothingPlays() {
        // AsyncTasks run at once on the calling thread, so the saved queue is loaded before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // All three songs are saved as the queue and no service is started.
        Common.getInstance().getDatabaseHelper().saveQueue(QueryBuilder.query("SONGS", null));
        MainActivity main = open("EDGE");
        shadowOf(Looper.getMainLooper()).idle();
        View bar = main.getSupportFragmentManager().findFragmentById(R.id.bottom_bar).getView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, ((RecyclerView) bar.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void neverInTheRatingDialogLetsTheNextBackLeave() {
        MainActivity main = open("EDGE");
        ShortcutStore.putInt(main, "lunch_count", 1); // the next exit would ask for a rating
        // The dialog is shown directly rather than through back; its negative button is the never
        // choice.
        main.showRatingDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is stored as the string true, not as a boolean.
        assertEquals("true", ShortcutStore.getString(main, "SHOW_NEVER"));

        main.onBackPressed();
        // isFinishing shows that back left at once rather than asking for a rating again.
        assertTrue(main.isFinishing());
    }
}
