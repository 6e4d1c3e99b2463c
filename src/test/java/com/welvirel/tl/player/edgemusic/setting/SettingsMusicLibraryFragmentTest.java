/*
 * Tests two kinds of music-library settings dialogs: the recently-added slider, which stores a
 * week count, and the clear dialogs, which each empty one table. open() clicks a settings row and
 * returns the newest dialog. press() confirms it and runs the posted work.
 */
package com.welvirel.tl.player.edgemusic.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.github.channguyen.rsv.RangeSliderView;
import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.database.DatabaseHelper;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMusicLibraryFragmentTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly built
     * screen.
     */
    private final SettingsMusicLibraryFragment screen =
            Robolectric.buildActivity(SettingsMusicLibraryFragment.class).setup().get();

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog open(int row) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void recentlyAddedWeeksAreStored() {
        AlertDialog dialog = open(R.id.setting_recently_added);
        RangeSliderView slider = dialog.findViewById(R.id.rsv_small);
        // No touch is simulated; the slider's private listener is called directly with index 2.
        // The stored value of 3 shows that weeks are stored as the index plus one.
        ReflectionHelpers.<RangeSliderView.OnSlideListener>getField(slider, "listener").onSlide(2);
        press(dialog);
        assertEquals(3, Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1));
    }

    @Test
    public void clearDialogsEmptyTheirTables() {
        DatabaseHelper db = ((Common) screen.getApplicationContext()).getDatabaseHelper();
        // One recorded play adds a row to both tables, as the next two asserts check.
        db.recordPlay(new Song(1, "A", "B", 2, "C", 3, "/music/a.mp3", 1, 1000));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "RecentlyPlayedTable"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "TopTracksTable"));

        // Clearing recently played must leave TopTracksTable untouched, so its count is checked
        // before it is cleared in turn.
        press(open(R.id.setting_clear_recently_played));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "RecentlyPlayedTable"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "TopTracksTable"));

        press(open(R.id.setting_clear_top_tracks));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "TopTracksTable"));
    }
}
