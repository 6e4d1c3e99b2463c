/*
 * Checks the startup-screen list in the appearance settings. It starts with EDGE checked, and a
 * clicked row's label is written to the default shared preferences under
 * preference_key_startup_screen.
 */
package com.welvirel.tl.player.edgemusic.setting;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.welvirel.tl.player.edgemusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppearanceFragmentTest {

    @Test
    public void chosenTabIsStoredAsStartupScreen() {
        SettingsAppearanceFragment screen = Robolectric.buildActivity(SettingsAppearanceFragment.class).setup().get();
        ListView list = screen.findViewById(R.id.startup_screen_list);
        assertEquals("EDGE", list.getItemAtPosition(list.getCheckedItemPosition()));

        // Position and id 2 are passed; the third row is expected to be ALBUMS.
        list.performItemClick(null, 2, 2); // ALBUMS
        assertEquals("ALBUMS", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("preference_key_startup_screen", null));
    }
}
