/*
 * Searches the music library as the user types. After each edit the whole current text goes to
 * MusicScanner.search, and the result replaces the SimpleSongAdapter's list; an empty field clears
 * the list without searching.
 */
package com.welvirel.tl.player.edgemusic.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.adapter.SimpleSongAdapter;
import com.welvirel.tl.player.edgemusic.songCutter.Ringdroid.MusicScanner;

/**
 * Lists the songs whose title, artist or album contains the typed text; a tap plays from that song.
 */
public class SearchActivity extends AppCompatActivity {

    private SimpleSongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleSongAdapter(this, false);
        recyclerView.setAdapter(adapter);
        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged acts, since it sees the field's final text after each edit;
            // the other two callbacks are left empty.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field shows a new empty list without calling the scanner.
                adapter.setSongs(s.length() == 0 ? new java.util.ArrayList<>() : MusicScanner.search(s.toString()));
            }
        });
    }
}
