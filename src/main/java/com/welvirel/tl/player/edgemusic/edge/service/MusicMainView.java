/*
 * Builds on MusicEdgeView with the music_main_view layout, which must also contain all of the
 * parent's ids. It adds a progress bar, a sleep-timer dialog and three tabs switched by buttons.
 * progressUpdater reposts itself every second on a main-thread Handler. resumeUpdates starts it
 * and pauseUpdates stops it, so the owner must call pauseUpdates when hiding the view or the loop
 * keeps running. refresh also reloads the song and artist tabs.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.SetTimePauseDialog;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.service.tabs.ArtistTab;
import com.welvirel.tl.player.edgemusic.edge.service.tabs.SongTab;

/**
 * The panel's second page: the current song and its controls, its progress, the sleep timer, and
 * the Song, Artist and Playlist tabs.
 */
public class MusicMainView extends MusicEdgeView {
    ProgressBar progressBar;
    View[] tabs;
    SetTimePauseDialog timerDialog;
    /**
     * Created on the view's thread, so the updater runs on the UI thread and can touch the views.
     */
    private final Handler handler = new Handler();
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Common app = Common.getInstance();
            if (app.isServiceRunning() && app.getService().getCurrentSong() != null) {
                // Max and progress are both read each tick, so a change of song shows within a
                // second.
                progressBar.setMax((int) app.getService().getCurrentSong().duration);
                progressBar.setProgress(app.getService().getMediaPlayer().getCurrentPosition());
            }
            // Reposts even when nothing is playing. Only pauseUpdates ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public MusicMainView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.music_main_view);
        progressBar = findViewById(R.id.music_progress);
        timerDialog = findViewById(R.id.music_timer_dialog);
        tabs = new View[]{findViewById(R.id.tab_songs), findViewById(R.id.tab_artists), findViewById(R.id.tab_playlists)};
        int[] buttons = {R.id.show_songs, R.id.show_artists, R.id.show_playlists};
        for (int i = 0; i < buttons.length; i++) {
            // A final copy of i gives each button's lambda its own index.
            final int shown = i;
            findViewById(buttons[i]).setOnClickListener(v -> showTab(shown));
        }
        findViewById(R.id.music_timer).setOnClickListener(v -> timerDialog.show());
        // Opens on the Songs tab.
        showTab(0);
    }

    private void showTab(int shown) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(i == shown ? VISIBLE : GONE);
        }
    }

    /** Reloads the lists and the current song. */
    @Override
    public void refresh() {
        super.refresh();
        // The parent constructor calls this override before tabs is assigned, so tabs is null
        // then. The casts assume songs come first and artists second. The playlist tab is not
        // reloaded here.
        if (tabs != null) {
            ((SongTab) tabs[0]).loadSongs();
            ((ArtistTab) tabs[1]).loadArtists();
        }
    }

    public void pauseUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    public void resumeUpdates() {
        // Removing first means calling resume twice never starts two update loops.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pauseAnimation() {
        // Clearing selection stops the title's marquee. MusicEdgeView.resumeAnimation starts it
        // again.
        titleText.setSelected(false);
    }
}
