/*
 * Shows the library settings screen and binds each of its three rows to a dialog fragment. Tapping
 * a row creates a new dialog and shows it through the support fragment manager. All the work of
 * the dialog happens inside it.
 */
package com.welvirel.tl.player.edgemusic.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.dialogs.ClearRecentlyPlayedDialog;
import com.welvirel.tl.player.edgemusic.dialogs.ClearTopTracksDialog;
import com.welvirel.tl.player.edgemusic.dialogs.RecentlyAddedDialog;

/**
 * The library settings. MainActivity starts it with startActivity, so it is an activity despite
 * its name. Each row opens its dialog.
 */
public class SettingsMusicLibraryFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_music_library);
        setTitle(R.string.library_settings_title);

        // The tags name the dialogs in the fragment manager so that each one can be found again by
        // its tag.
        findViewById(R.id.setting_recently_added).setOnClickListener(
                v -> new RecentlyAddedDialog().show(getSupportFragmentManager(), "recentlyAdded"));
        findViewById(R.id.setting_clear_recently_played).setOnClickListener(
                v -> new ClearRecentlyPlayedDialog().show(getSupportFragmentManager(), "clearRecentlyPlayed"));
        findViewById(R.id.setting_clear_top_tracks).setOnClickListener(
                v -> new ClearTopTracksDialog().show(getSupportFragmentManager(), "clearTopTracks"));
    }
}
