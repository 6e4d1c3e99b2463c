/*
 * Inflates lock_screen_view into itself. Play is wired to togglePlayback, and the unlock button
 * sends HIDE_LOCK to MainService. When the service runs with a current song, the song's details
 * are filled in, and the view then fades in. reset sets alpha to 0 and start sets the clock and
 * fades back in, so the two go in pairs each time the view is shown. The clock changes only in
 * start and does not tick on its own.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;

/**
 * Shown over the lock screen after the screen goes off (SHOW_ON_LOCK): the time, the current song
 * with play/pause, and a button that closes it through MainService's HIDE_LOCK.
 */
public class LockScreenView extends RelativeLayout {
    /**
     * The lock_screen_view layout must supply every id looked up below, because the results are
     * used without null checks.
     */
    TextView clockText, titleText, artistText, durationText;
    Button playButton;

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lock_screen_view, this);
        clockText = findViewById(R.id.lock_clock);
        titleText = findViewById(R.id.lock_title);
        artistText = findViewById(R.id.lock_artist);
        durationText = findViewById(R.id.lock_duration);
        playButton = findViewById(R.id.lock_play);
        playButton.setOnClickListener(v -> Common.getInstance().getPlaybackController().togglePlayback());
        findViewById(R.id.lock_unlock).setOnClickListener(v -> getContext().startService(
                new Intent(getContext(), MainService.class).setAction("HIDE_LOCK")));
        Common app = Common.getInstance();
        // When the service is stopped or has no current song, the texts keep their layout
        // defaults.
        if (app.isServiceRunning() && app.getService().getCurrentSong() != null) {
            Song song = app.getService().getCurrentSong();
            setNowPlaying(Common.formatDuration((int) song.duration), app.getService().getMediaPlayer().isPlaying(),
                    song.title, song.artist, app.getFavorites().isFavorite(song.songId));
        }
        start();
    }

    /**
     * The play button shows the action a press will take: Pause while playing, Play otherwise.
     */
    public void setNowPlaying(String duration, boolean isPlaying, String title, String artist, boolean isFavorite) {
        durationText.setText(duration);
        playButton.setText(isPlaying ? R.string.edge_pause : R.string.edge_play);
        titleText.setText(title);
        artistText.setText(artist);
    }

    public void reset() {
        setAlpha(0f);
    }

    public void start() {
        // The time format follows the device's 12/24-hour setting.
        clockText.setText(DateFormat.getTimeFormat(getContext()).format(new java.util.Date()));
        // Animates from the current alpha. After reset that is a 300 ms fade from 0 to 1. In the
        // constructor alpha is already 1, so nothing visibly changes.
        animate().alpha(1f).setDuration(300);
    }
}
