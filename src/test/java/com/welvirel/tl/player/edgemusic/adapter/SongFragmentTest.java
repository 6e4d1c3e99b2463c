/*
 * Tests the songs page over a temporary folder installed as the library. setUp hosts SongFragment
 * in a plain activity and keeps its list. Tests that need the tab layout build MainActivity and
 * reach the page through MainActivityTest.turnTo, replacing the fields. clickPopupItem and
 * dialog() drive a row's menu and find the dialogs it opens by fragment tag. The tests cover sort
 * orders, broadcasts after removal, deleting a file along with its media store entry, a delete
 * dialog across recreation, and creating a playlist from the menu.
 */
package com.welvirel.tl.player.edgemusic.adapter;

import static com.welvirel.tl.player.edgemusic.launcherActivity.MainActivityTest.turnTo;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.playList.PlaylistFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SongFragmentTest {

    /**
     * A new temporary folder for each test, so a file deleted in one test is present again in the
     * next.
     */
    private File folder;
    private AppCompatActivity activity;
    private SongFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        folder = MusicLibrary.makeFolder(Files.createTempDirectory("music").toFile());
        MusicLibrary.install(folder);
        activity = LibraryHost.start();
        fragment = LibraryHost.show(activity, new SongFragment());
        list = fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Calls the popup's click listener directly instead of showing the menu; the latest popup is
     * the one that showPopupMenu just made.
     */
    private void clickPopupItem(int position, int itemId) {
        fragment.showPopupMenu(list, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        LibraryHost.idle();
    }

    /**
     * Dialogs live in DialogFragments that the activity's fragment manager finds by tag, so after
     * a recreate the lookup must use the current activity.
     */
    private AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void listsSongsByTitleAndTheSortOrderReordersThem() {
        assertEquals(asList("Copper Lanterns", "Morning Tide", "Night Freight"),
                LibraryHost.texts(list, R.id.listViewTitleText));
        // Selecting the type item once reverses the current order: the titles from above now read
        // backwards.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_type));
        LibraryHost.idle();
        assertEquals(asList("Night Freight", "Morning Tide", "Copper Lanterns"),
                LibraryHost.texts(list, R.id.listViewTitleText));
        // A second selection of the type item turns the direction back, so the file-name and name
        // orders that follow read ascending.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_type));
        LibraryHost.idle();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_file_name));
        LibraryHost.idle();
        assertEquals(asList("Morning Tide", "Copper Lanterns", "Night Freight"),
                LibraryHost.texts(list, R.id.listViewTitleText));
        // Name and file-name orders agree here: Morning Tide is 1.wav, Copper Lanterns 2.wav,
        // Night Freight 3.wav.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_name)); // 1.wav, 2.wav, 3.wav
        LibraryHost.idle();
        assertEquals(asList("Morning Tide", "Copper Lanterns", "Night Freight"),
                LibraryHost.texts(list, R.id.listViewTitleText));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_year));
        LibraryHost.idle();
        assertEquals(asList("Night Freight", "Copper Lanterns", "Morning Tide"),
                LibraryHost.texts(list, R.id.listViewTitleText));
        // two changes before the first list shows: only the second order shows, each song once
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_type));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_song_default));
        LibraryHost.idle();
        assertEquals(asList("Night Freight", "Morning Tide", "Copper Lanterns"),
                LibraryHost.texts(list, R.id.listViewTitleText));
    }

    @Test
    public void aRemovedPageNoLongerPlaysAll() {
        // Once the page is removed, the play-all broadcast must reach nothing that starts a
        // service.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        activity.sendBroadcast(new Intent("ACTION_PLAY_ALL"));
        LibraryHost.idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void deleteRemovesTheFileAndItsEntry() {
        // Row 0 in title order is Copper Lanterns, whose file is 2.wav by the name order checked
        // above.
        clickPopupItem(0, R.id.popup_song_delete);
        dialog("DELETE_FILES").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryHost.idle();
        assertFalse(new File(folder, "2.wav").exists());
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        // The media store drops from three entries to two, so the entry goes along with the file.
        assertEquals(2, cursor.getCount());
        cursor.close();
        assertEquals(asList("Morning Tide", "Night Freight"), LibraryHost.texts(list, R.id.listViewTitleText));
    }

    @Test
    public void deleteDialogOutlivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The page runs inside MainActivity here, so recreation restores it the way the app does.
        fragment = (SongFragment) turnTo(controller.get(), "SONGS");
        clickPopupItem(0, R.id.popup_song_delete);
        // The activity is destroyed and rebuilt while the dialog is open; the restored dialog must
        // still delete the song that was chosen before.
        controller.recreate();
        activity = controller.get();
        dialog("DELETE_FILES").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryHost.idle();
        assertFalse(new File(folder, "2.wav").exists());
    }

    @Test
    public void newPlaylistFromThePopupHoldsTheSongAndShowsOnThePlaylistsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity = main;
        fragment = (SongFragment) turnTo(main, "SONGS");
        list = fragment.getView().findViewById(R.id.recyclerView);
        // Position 1 in title order is Morning Tide, the song the new playlist is expected to
        // hold.
        fragment.showPopupMenu(list, 1);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item with id 4 in the submenu of item 1 opens the dialog tagged FRAGMENT_TAG that is
        // filled in below.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1).getSubMenu().findItem(4));
        LibraryHost.idle();
        AlertDialog dialog = dialog("FRAGMENT_TAG");
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText("Evening");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryHost.idle();
        // The playlist id is found by name in the media store, then its songs are read through
        // PlaylistFragment.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{"Evening"}, null);
        cursor.moveToFirst();
        long playlistId = cursor.getLong(0);
        cursor.close();
        assertEquals("Morning Tide", PlaylistFragment.getSongs(playlistId).get(0).title);
        // Turning to the playlists tab reloads it, and the new name must appear among its titles.
        RecyclerView playlists = turnTo(main, "PLAYLISTS").getView().findViewById(R.id.recyclerView);
        assertTrue(LibraryHost.texts(playlists, R.id.gridViewTitleText).contains("Evening"));
    }
}
