/*
 * Drives the now-playing bottom bar from the app's playback service or, when no service runs, from
 * the saved queue in the database and preferences. onResume and each UI-update broadcast go
 * through updateState, which fills the queue adapter, sets the play/pause icon and visualizer, and
 * starts progressUpdater. That runnable re-posts itself on handler every second while the player
 * is playing. The seek bar, the FAB and swipes in the horizontal queue list send user actions to
 * the service or the playback controller. The receiver is registered in onStart and removed in
 * onStop, and the updater is cancelled in onPause.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave.MusicVisualizerWave;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.queue.QueueAdapter;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * Bottom bar with the queue list, play/pause button, seek bar with elapsed time and wave
 * visualizer. It starts hidden and fades in once the service runs; without the service it shows
 * the saved queue, and stays hidden when none exists.
 */
public class NowPlayingBottomBarFragment extends Fragment {

    private View rootView;
    private FloatingActionButton playPauseButton;

    private RecyclerView recyclerView;
    private TextView durationText;
    private SeekBar seekBar;
    /**
     * Created in onCreateView, so it is bound to the UI thread's looper and progressUpdater always
     * runs on the UI thread.
     */
    private Handler handler;
    /**
     * Saved queue that updateState loads in the background when no service runs; the scroll
     * listener passes it to playFrom.
     */
    private ArrayList<Song> songs;
    private QueueAdapter queueAdapter;
    private Common app;
    private Animation fadeInAnimation;
    private MusicVisualizerWave visualizer;

    /**
     * Touching the bar pauses progress updates, and releasing it either seeks the running player
     * or stores the position for later.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (app.isServiceRunning()) {
                try {
                    // Keeps the max equal to the track duration in milliseconds, the same unit
                    // that getCurrentPosition and seekTo use; any exception from the service call
                    // is only printed.
                    seekBar.setMax(app.getService().getMediaPlayer().getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the once-per-second updater so it does not move the bar while the user is
            // dragging.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int seekedProgress = seekBar.getProgress();
            if (app.isServiceRunning()) {
                app.getService().getMediaPlayer().seekTo(seekedProgress);
                // Restarts the update loop at once rather than after a one-second delay.
                handler.post(progressUpdater);
            } else {
                // No playback running: remember the position for the next start
                Preferences.getInstance().putInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, seekedProgress);
                // Shows the chosen position right away, since no updater is running to refresh the
                // text.
                durationText.setText(Common.formatDuration(seekBar.getProgress()));
            }
        }
    };

    /**
     * Copies the player position into the seek bar and the elapsed-time text. It posts itself
     * again one second later only while the service runs and the player is playing; otherwise it
     * removes any pending copy, which ends the loop. An exception from the service call is
     * printed, and the loop also ends because nothing is re-posted.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                int progress = app.getService().getMediaPlayer().getCurrentPosition();
                seekBar.setProgress(progress);
                durationText.setText(Common.formatDuration(seekBar.getProgress()));
                if (app.isServiceRunning()) {
                    if (app.getService().getMediaPlayer().isPlaying()) {
                        handler.postDelayed(progressUpdater, 1000);
                    } else {
                        handler.removeCallbacks(progressUpdater);
                    }
                } else {
                    handler.removeCallbacks(progressUpdater);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        app = (Common) getActivity().getApplicationContext();
        // Stays hidden until updateState finds a running service or a non-empty saved queue.
        rootView.setVisibility(View.GONE);

        visualizer = rootView.findViewById(R.id.wave_visua);
        // The visualizer is shown unless the stored EFFECT_ENABLE string equals "false", ignoring
        // case; updateState applies the same rule on each refresh.
        if (!ShortcutStore.getString(getContext(), "EFFECT_ENABLE").equalsIgnoreCase("false")) {
            // -1993 marks that no custom effect color is stored
            if (ShortcutStore.getInt(getContext(), "COLOR_EFFECT_INT") != -1993) {
                visualizer.setColor(ShortcutStore.getInt(getContext(), "COLOR_EFFECT_INT"));
            } else {
                visualizer.setColor(getResources().getColor(R.color.color51));
            }
            visualizer.setVisibility(View.VISIBLE);
        }

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The horizontal list is paired with a PagerSnapHelper, so each swipe settles on a single
        // queue item, which the scroll listener treats as a song choice.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        queueAdapter = new QueueAdapter(this, getContext());
        recyclerView.setAdapter(queueAdapter);
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);
        durationText = rootView.findViewById(R.id.duration_text);
        durationText.setTypeface(FontLoader.getTypeface(Common.getInstance(), "Futura-Bold-Font"));
        seekBar = rootView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        try {
            // A transparent thumb leaves only the progress track visible; if the drawable fails to
            // load, the error is printed and the default thumb stays.
            seekBar.setThumb(ContextCompat.getDrawable(Common.getInstance(), R.drawable.transparent_drawable));
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = new Handler();
        playPauseButton = rootView.findViewById(R.id.fab);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        playPauseButton.setOnClickListener(v -> onFabClick(v));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only after scrolling has settled and the snap is complete, so positions
                // passed during a fling trigger nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // This is NO_POSITION when no item is fully visible, for example on an empty
                    // list; that case is skipped below.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    int queuePosition;

                    if (app.isServiceRunning()) {
                        // The settled item is compared with the current index so that landing on
                        // the song already selected does not restart it.
                        queuePosition = app.getService().getCurrentIndex();
                    } else {
                        queuePosition = Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION);
                    }

                    // Switch to the song the user swiped to
                    if (position != RecyclerView.NO_POSITION) {
                        if (app.isServiceRunning() && position != queuePosition) {
                            // Resets the stored seek so that the newly chosen song starts from
                            // zero.
                            Preferences.getInstance().putInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
                            app.getService().playSongAt(position);
                        } else if (queuePosition != position) {
                            Preferences.getInstance().putInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
                            app.getPlaybackController().playFrom(songs, position);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return rootView;
    }

    /**
     * Handles UPDATE_NOW_PLAYING_UI broadcasts. A PLAY_PAUSE extra only switches the icon and the
     * visualizer, an AUDIO_ID extra is ignored, and any other intent triggers a full updateState
     * refresh.
     */
    BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.welvirel.tl.player.edgemusic.action.PLAY_PAUSE")) {
                // With no service running, the play/pause update is dropped and the bar keeps its
                // current icon.
                if (app.isServiceRunning()) {
                    if (app.getService().getMediaPlayer().isPlaying()) {
                        playPauseButton.setImageResource(R.drawable.pause_fab);
                        visualizer.show();
                    } else {
                        playPauseButton.setImageResource(R.drawable.play_fab);
                        visualizer.hide();
                    }
                }
            } else if (!intent.hasExtra("AUDIO_ID")) {
                updateState();
            }
        }
    };

    /**
     * Rebuilds the bar from the current state. With a service, it loads the service's song list,
     * sets the icon and visualizer from isPlaying, fades the bar in the first time, starts
     * progress tracking and scrolls to the current index. Without a service, it shows the play
     * icon and loads the saved queue off the UI thread.
     */
    private void updateState() {
        if (!ShortcutStore.getString(getContext(), "EFFECT_ENABLE").equalsIgnoreCase("false")) {
            if (ShortcutStore.getInt(getContext(), "COLOR_EFFECT_INT") != -1993) {
                visualizer.setColor(ShortcutStore.getInt(getContext(), "COLOR_EFFECT_INT"));
            } else {
                visualizer.setColor(getResources().getColor(R.color.color51));
            }
            visualizer.setVisibility(View.VISIBLE);
        } else {
            visualizer.setVisibility(View.GONE);
        }
        if (app.isServiceRunning()) {
            queueAdapter.setSongs(app.getService().getSongList());
            if (app.isServiceRunning()) {
                if (app.getService().getMediaPlayer().isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.pause_fab);
                    if (!ShortcutStore.getString(getContext(), "EFFECT_ENABLE").equalsIgnoreCase("false")) {
                        if (ShortcutStore.getInt(getContext(), "COLOR_EFFECT_INT") != -1993) {
                            visualizer.setColor(ShortcutStore.getInt(getContext(), "COLOR_EFFECT_INT"));
                        } else {
                            visualizer.setColor(getResources().getColor(R.color.color51));
                        }
                        visualizer.show();
                    } else {
                        visualizer.hide();
                    }
                } else {
                    playPauseButton.setImageResource(R.drawable.play_fab);
                    visualizer.hide();
                }
            }
            // The fade runs only on the change from GONE to VISIBLE, so repeated refreshes do not
            // animate a bar that is already showing.
            if (rootView.getVisibility() == View.GONE) {
                rootView.setVisibility(View.VISIBLE);
                rootView.startAnimation(fadeInAnimation);
            }
            try {
                // Failures are printed, and the scroll below still runs, so the list stays in step
                // even if progress tracking did not start.
                startProgress(app.getService().getMediaPlayer().getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Brings the playing song's card into view.
            recyclerView.scrollToPosition(app.getService().getCurrentIndex());
        } else {
            playPauseButton.setImageResource(R.drawable.play_fab);
            visualizer.hide();
            try {
                // Restore the saved queue and position while nothing is playing
                new AsyncTask<Void, Void, Void>() {
                    // Set on the background thread and read in onPostExecute on the UI thread.
                    int position, seekDuration;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The database and preference reads run in doInBackground to keep them off
                        // the UI thread.
                        songs = app.getDatabaseHelper().getSavedQueue();
                        position = Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0);
                        seekDuration = Preferences.getInstance().getInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // An empty saved queue keeps the bar hidden. Otherwise the bar appears
                        // without the fade animation used on the service path.
                        if (songs.size() > 0) {
                            rootView.setVisibility(View.VISIBLE);
                            queueAdapter.setSongs(songs);
                            // The max comes from the stored total duration so that the stored seek
                            // position uses the same scale; for example, 30000 out of 180000
                            // places the bar one sixth of the way along.
                            seekBar.setMax(Preferences.getInstance().getInt(Preferences.PrefKey.SONG_TOTAL_SEEK_DURATION, 0));
                            seekBar.setProgress(seekDuration);
                            recyclerView.scrollToPosition(position);
                            durationText.setText(Common.formatDuration(seekBar.getProgress()));
                        } else {
                            rootView.setVisibility(View.GONE);
                        }
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles playback, then restarts progress tracking from the player. A NullPointerException
     * from that service chain falls back to showing the play icon.
     */
    private void onFabClick(View view) {
        app.getPlaybackController().togglePlayback();
        try {
            startProgress(app.getService().getMediaPlayer().getDuration());
        } catch (NullPointerException e) {
            e.printStackTrace();
            playPauseButton.setImageResource(R.drawable.play_fab);
        }
    }

    /**
     * Sets the scale and the current position, shows the elapsed text, and schedules the updater
     * one second ahead. It needs a running service because the position is read from the service's
     * player.
     */
    private void startProgress(int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(app.getService().getMediaPlayer().getCurrentPosition());
        handler.postDelayed(progressUpdater, 1000);
        durationText.setText(Common.formatDuration(seekBar.getProgress()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop(); registering twice or unregistering an
        // unregistered receiver throws.
        getActivity().registerReceiver(playbackReceiver, new IntentFilter("com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateState();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the self-reposting updater; onResume() refreshes the bar and restarts it through
        // updateState.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because visualizer is assigned only in onCreateView.
        if (visualizer != null) {
            visualizer.hide();
        }
    }

}
