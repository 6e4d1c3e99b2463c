/*
 * Lists the main screen's tab titles as single-choice rows and checks the saved startup choice.
 * The titles come from the app's Preferences store as a JSON string array, or from a built-in list
 * when none is stored. A tap saves that row's title at once; there is no separate confirm step.
 */
package com.welvirel.tl.player.edgemusic.setting;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

/**
 * The startup screen: the tab MainActivity opens on. MainActivity starts this with startActivity,
 * so it is an activity despite its name. The choices are the tab titles; the choice is stored
 * under "preference_key_startup_screen" in the default shared preferences, where MainActivity
 * reads it.
 */
public class SettingsAppearanceFragment extends AppCompatActivity {

    static final String KEY_STARTUP_SCREEN = "preference_key_startup_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_appearance);
        setTitle(R.string.appearance_settings_title);

        // The titles MainActivity shows: the stored list, or its defaults before it has stored any.
        String stored = Preferences.getInstance().getString(Preferences.PrefKey.TITLES);
        // Gson turns the stored JSON array, such as ["EDGE","SONGS"], into the same order the tabs
        // use.
        String[] titles = stored == null
                ? new String[]{"EDGE", "SONGS", "ALBUMS", "ARTISTS", "PLAYLISTS", "GENRES", "DIRECTORY"}
                : new Gson().fromJson(stored, String[].class);

        ListView list = findViewById(R.id.startup_screen_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        // "EDGE" is the default, so the first built-in title is checked before any choice has been
        // saved.
        String current = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_STARTUP_SCREEN, "EDGE");
        // The match ignores case, so a saved "Songs" still checks the "SONGS" row; if nothing
        // matches, no row is checked.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(current))
                list.setItemChecked(i, true);
        }
        // The title is saved exactly as listed. apply writes in the background, so the next read
        // through the same preferences already sees it.
        list.setOnItemClickListener((parent, view, position, id) ->
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString(KEY_STARTUP_SCREEN, titles[position]).apply());
    }
}
