/*
 * Forwards playback requests from the UI to the music service held by the Common application. Each
 * recording method stores its arguments in songs or position and a code in pendingAction, then
 * calls the service directly if it is running or starts it. onServiceReady later switches on the
 * stored code and replays the matching calls with those fields. The fields must be set before
 * startService, and only the latest request survives, since each such method overwrites the same
 * fields.
 */
package com.welvirel.tl.player.edgemusic.playback;

import android.content.Context;
import android.content.Intent;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.equalizer.EqualizerActivity;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 *  Playback control
 */
public class PlaybackController implements MusicService.ServiceReadyListener {
    private Context context;
    private Song currentSong;
    /**
     * Stored by reference by playAll, playFrom and shuffleAll, and read by onServiceReady when the
     * service starts later.
     */
    private ArrayList<Song> songs;
    private int position;
    /**
     * Code of the most recent recorded request. onServiceReady does not reset it, so it keeps that
     * value until another method records a new one.
     */
    private int pendingAction;
    private Common app;

    public PlaybackController(Context context) {
        this.context = context;
        this.pendingAction = 0;
        this.app = (Common) this.context.getApplicationContext();
    }

    /**
     * Only asks Android to start MusicService; the deferred work runs in onServiceReady, not here.
     */
    private void startService() {
        Intent intent = new Intent(this.context, MusicService.class);
        this.context.startService(intent);

    }

    @Override
    public void onServiceReady(MusicService musicService) {
        // Re-reads the application and registers this controller as the service's ready listener
        // before replaying. Any exception from the service calls is printed and swallowed.
        this.app = (Common) this.context.getApplicationContext();
        this.app.getService().setServiceReadyListener(this);
        try {
            // Runs the action that was requested before the service was running
            switch (pendingAction) {
                // Code set by playAll: loads the stored list with shuffle off and starts at index
                // 0.
                case 931: {
                    this.app.getService().setSongs(songs);
                    this.app.getService().disableShuffle();
                    this.app.getService().playSongAt(0);
                    break;
                }
                case 225: {
                    context.startActivity(new Intent(this.context, EqualizerActivity.class));
                    break;
                }
                case 226:
                    this.app.getService().addToQueue(this.currentSong);
                    break;
                case 227:
                    this.app.getService().removeFromQueue(this.currentSong);
                    break;
                case 228:
                    this.app.getService().addAllToQueue(this.songs);
                    break;
                // Code set by shuffleAll: the shuffle preference is written first, then the list
                // is shuffled and played from index 0.
                case 229: {
                    Preferences.getInstance().putInt(Preferences.PrefKey.SHUFFLE_MODE, 1);
                    this.app.getService().setSongs(songs);
                    this.app.getService().shuffleSongs();
                    this.app.getService().playSongAt(0);
                    break;
                }
                // Code set by resume: resets the saved seek to 0, then plays the saved
                // CURRENT_SONG_POSITION, or index 0 when none is stored.
                case 230:
                    Preferences.getInstance().putInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
                    app.getService().playSongAt(Preferences.getInstance()
                            .getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0));
                    break;
                // Code set by playFrom: plays the stored position in the stored list.
                case 231: {
                    this.app.getService().setSongs(songs);
                    this.app.getService().playSongAt(position);
                    break;
                }
                case 232:
                    if (this.app.getService().getSongList().size() > 0) {

                        Intent nowPlaying = new Intent(this.context, NowPlayingActivity.class);
                        // Android requires this flag when startActivity is called from a context
                        // that is not an Activity.
                        nowPlaying.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(nowPlaying);
                    }
                    break;
                case 233:
                    this.app.getService().playAllNext(this.songs);
                    break;
                case 234:
                    this.app.getService().playNext();
                    break;
                case 235: {
                    this.app.getService().playPrevious();
                    break;
                }
                // Code set by togglePlayback: a freshly started service resumes rather than
                // toggles.
                case 236: {
                    this.app.getService().resumePlayback();
                    break;
                }
                case 237: {
                    this.app.getService().resumePlayback();
                    break;
                }
                // Code set by restoreSeekPosition: plays the saved song position without resetting
                // the saved seek, unlike the resume case.
                case 238: {
                    this.app.getService().playSongAt(Preferences.getInstance()
                            .getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With the service running this only calls resumePlayback; otherwise the deferred code
     * restarts the saved song with its seek reset to 0.
     */
    public void resume() {
        this.pendingAction = 230;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().resumePlayback();
        }
    }
    /**
     * Turns NEED_COUNT off and resets the saved seek before either path; both paths play from
     * index 0 with shuffle disabled.
     */
    public void playAll(ArrayList<Song> songs) {
        Preferences.getInstance().putBoolean(Preferences.PrefKey.NEED_COUNT, false);
        this.songs = songs;
        Preferences.getInstance().putInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
        this.pendingAction = 931;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().setSongs(this.songs);
            this.app.getService().disableShuffle();
            this.app.getService().playSongAt(0);
        }
    }
    /**
     * On the running path, shuffleSongs comes after playSongAt when SHUFFLE_MODE is 1. For
     * example, playFrom(list, 3) with shuffle on asks the service to play index 3 and then to
     * shuffle.
     */
    public void playFrom(ArrayList<Song> songs, int position) {
        Preferences.getInstance().putBoolean(Preferences.PrefKey.NEED_COUNT, false);
        this.songs = songs;
        this.position = position;
        Preferences.getInstance().putInt(Preferences.PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
        this.pendingAction = 231;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().setSongs(this.songs);
            this.app.getService().playSongAt(this.position);
            if (Preferences.getInstance().getInt(Preferences.PrefKey.SHUFFLE_MODE, 0) == 1) {
                this.app.getService().shuffleSongs();
            }
        }
    }
    public void togglePlayback() {
        this.pendingAction = 236;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().togglePlayback();
        }
    }
    /**
     * Unlike playAll, this leaves NEED_COUNT and the saved seek untouched. The running path writes
     * SHUFFLE_MODE 1 only after playSongAt(0).
     */
    public void shuffleAll(ArrayList<Song> songs) {
        this.pendingAction = 229;
        this.songs = songs;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().setSongs(this.songs);
            this.app.getService().shuffleSongs();
            this.app.getService().playSongAt(0);
            Preferences.getInstance().putInt(Preferences.PrefKey.SHUFFLE_MODE, 1);
        }
    }
    /**
     * Pauses a running service; like stopPlayback, it never starts one.
     */
    public void pause() {
        if (this.app.isServiceRunning()) {
            this.app.getService().pause();
        }
    }
    public void playNext() {
        this.pendingAction = 234;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().playNext();
        }
    }
    public void playPrevious() {
        this.pendingAction = 235;
        if (!this.app.isServiceRunning()) {
            startService();
        } else {
            this.app.getService().playPrevious();
        }
    }
    /**
     * Never starts the service; exceptions from the check or the stop call are printed and
     * swallowed.
     */
    public void stopPlayback() {
        try {
            if (this.app.isServiceRunning()) {
                this.app.getService().stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The running path only resumes playback; the saved-position replay happens only when the
     * service has to be started.
     */
    public void restoreSeekPosition(){
        this.pendingAction = 238;
        if (!this.app.isServiceRunning()) {
            startService();

        } else {

            this.app.getService().resumePlayback();

        }
    }

}
