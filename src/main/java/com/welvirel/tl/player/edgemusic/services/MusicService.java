/*
 * Plays songList at currentIndex through one MediaPlayer. It mirrors the queue to the database
 * through saveQueue and the index and seek to Preferences, so a later instance resumes where this
 * one stopped. onCreate restores that state and registers the service with the app, and the first
 * start command then reports readiness to the playback controller. Every song or play-state change
 * ends in showNotification and an ACTION_UPDATE_UI broadcast. Repeat modes and counts are read
 * from Preferences when a song completes and by a 100 ms range check.
 */
package com.welvirel.tl.player.edgemusic.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.broadcastReceivers.HeadsetNotificationBroadcast;
import com.welvirel.tl.player.edgemusic.broadcastReceivers.HeadsetPlugReceiver;
import com.welvirel.tl.player.edgemusic.broadcastReceivers.NotificationBroadcastReceiver;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.utils.Preferences.PrefKey;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays the queue through a MediaPlayer. Repeat mode (REPEAT_MODE): 0 off, 1 all, 2 one, 3 the
 * A-B range; with NEED_COUNT set, REPEAT_COUNT limits how many times it repeats.
 */
public class MusicService extends Service {

    public static final String ACTION_UPDATE_UI = "com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI";
    public static final String EXTRA_PLAY_PAUSE = "com.welvirel.tl.player.edgemusic.action.PLAY_PAUSE";
    /**
     * Notification actions are this prefix plus PREVIOUS, PAUSE, NEXT or STOP, sent to
     * NotificationBroadcastReceiver.
     */
    private static final String ACTION_PREFIX = "com.welvirel.tl.player.edgemusic.action.";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 931;
    /**
     * A fade takes FADE_STEPS × FADE_STEP_MS = 10 × 50 = 500 ms.
     */
    private static final int FADE_STEPS = 10;
    private static final int FADE_STEP_MS = 50;

    public interface ServiceReadyListener {
        void onServiceReady(MusicService musicService);
    }

    private Common app;
    private MediaPlayer mediaPlayer;
    private ArrayList<Song> songList = new ArrayList<>();
    /** The queue in its order before shuffleSongs, or null when it is not shuffled. */
    private ArrayList<Song> unshuffledList;
    /**
     * Index into songList; it is -1 after setSongs until a song is played, and getCurrentSong then
     * returns null.
     */
    private int currentIndex;
    /**
     * True from a successful prepare until the next reset or release; the range check, fades,
     * pause and saveState test it before touching the player.
     */
    private boolean prepared;
    /**
     * 0 stopped, 1 playing, 2 paused: it is set to 1 when a song starts or resumes, to 2 by pause,
     * and to 0 by stop, the end of the queue or setPlaybackState.
     */
    private int playbackState;
    /**
     * A and B of the repeat range, in milliseconds of playback position; the range counts only
     * while B is greater than A.
     */
    private int repeatStart;
    private int repeatEnd;
    /**
     * Keeps onServiceReady to one call per service instance.
     */
    private boolean readyReported;
    private ServiceReadyListener serviceReadyListener;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Runs the volume steps of a fade; a new song cancels those left. */
    private final Handler fadeHandler = new Handler(Looper.getMainLooper());

    /** While the A-B range is on, jumps back to A whenever playback passes B. */
    private final Runnable repeatRangeChecker = new Runnable() {
        @Override
        public void run() {
            // The check is polled, so playback can run up to about 100 ms past B before the seek
            // back to A.
            if (prepared && isRepeatingRange() && mediaPlayer.isPlaying()
                    && mediaPlayer.getCurrentPosition() >= repeatEnd && takeRepeat()) {
                mediaPlayer.seekTo(repeatStart);
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = (Common) getApplication();
        // The queue and index saved by a previous instance, or by the queue screen without a
        // service, are restored here.
        songList = app.getDatabaseHelper().getSavedQueue();
        currentIndex = Preferences.getInstance().getInt(PrefKey.CURRENT_SONG_POSITION, 0);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(mp -> onSongCompleted());
        // The playback controller is the default ready listener; setServiceReadyListener can
        // replace it until the first start command is handled.
        serviceReadyListener = app.getPlaybackController();
        // HEADSET_PLUG reaches only receivers registered at run time
        headsetPlugReceiver = new HeadsetPlugReceiver();
        registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, HeadsetNotificationBroadcast.class));
        app.setService(this);
        handler.post(repeatRangeChecker);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat command does not count as the first start; readiness is reported on the next
        // other command.
        if (intent != null && "ACTION_REPEAT".equals(intent.getAction())) {
            // The repeat dialog stored the mode and count; the A-B range starts again from A.
            if (prepared && isRepeatingRange()) {
                mediaPlayer.seekTo(repeatStart);
            }
        } else if (!readyReported) {
            readyReported = true;
            if (serviceReadyListener != null) {
                serviceReadyListener.onServiceReady(this);
            }
        }
        // Not sticky: if the system kills the service it is not restarted, and the saved queue and
        // position are what a later start restores.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The range checker is stopped first so no poll touches the player after release; pending
        // fade steps find prepared false and return.
        handler.removeCallbacksAndMessages(null);
        // State is saved while the player still exists, since saveState reads its position.
        saveState();
        app.getDatabaseHelper().saveQueue(songList);
        unregisterReceiver(headsetPlugReceiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
                new ComponentName(this, HeadsetNotificationBroadcast.class));
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        mediaPlayer.release();
        prepared = false;
        app.setService(null);
        // Sent after the service is cleared from the app, so screens that update on it see no
        // service.
        sendUpdate(false);
        super.onDestroy();
    }

    public void setServiceReadyListener(ServiceReadyListener listener) {
        this.serviceReadyListener = listener;
    }

    public ArrayList<Song> getSongList() {
        return songList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        Preferences.getInstance().putInt(PrefKey.CURRENT_SONG_POSITION, index);
    }

    public Song getCurrentSong() {
        if (currentIndex < 0 || currentIndex >= songList.size()) {
            return null;
        }
        return songList.get(currentIndex);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void setPlaybackState(int state) {
        playbackState = state;
    }

    /**
     * Plays the song at index. The seek saved for that song (SONG_CURRENT_SEEK_DURATION at
     * CURRENT_SONG_POSITION) is restored, so a resume after a restart goes on where it stopped.
     */
    public void playSongAt(int index) {
        if (index < 0 || index >= songList.size()) {
            return;
        }
        Preferences prefs = Preferences.getInstance();
        // The saved seek is reused only for the saved song: with CURRENT_SONG_POSITION 4 and a
        // saved seek of 90000, playSongAt(4) starts at 90 s, while playSongAt(5) starts at 0.
        int seek = prefs.getInt(PrefKey.CURRENT_SONG_POSITION, 0) == index
                ? prefs.getInt(PrefKey.SONG_CURRENT_SEEK_DURATION, 0) : 0;
        // The index moves before preparing, so it changes even when the file then fails to load.
        setCurrentIndex(index);
        Song song = songList.get(index);
        // Clears fade steps still pending, so an earlier fade-out cannot pause or quieten the new
        // song.
        fadeHandler.removeCallbacksAndMessages(null);
        try {
            mediaPlayer.reset();
            prepared = false;
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();
            prepared = true;
            // A saved seek at or beyond the new file's length is ignored, and play starts at 0.
            if (seek > 0 && seek < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(seek);
            }
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure nothing after this runs: no state change, no notification and no
            // broadcast, and prepared may stay false.
            return;
        }
        playbackState = 1;
        // The live position replaces the saved seek; pause and onDestroy write a fresh one through
        // saveState.
        prefs.putInt(PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
        prefs.putInt(PrefKey.SONG_TOTAL_SEEK_DURATION, mediaPlayer.getDuration());
        app.getDatabaseHelper().recordPlay(song);
        showNotification();
        sendUpdate(false);
    }

    public void playNext() {
        if (songList.isEmpty()) {
            return;
        }
        // Wraps around: with five songs, index 4 goes to 0, and -1 after setSongs also goes to 0.
        playSongAt((currentIndex + 1) % songList.size());
    }

    public void playPrevious() {
        if (songList.isEmpty()) {
            return;
        }
        playSongAt((currentIndex - 1 + songList.size()) % songList.size());
    }

    public void pause() {
        if (!prepared || !mediaPlayer.isPlaying()) {
            return;
        }
        // Set before any fade, so the last fade step can see that the pause still stands.
        playbackState = 2;
        if (Preferences.getInstance().getBoolean(PrefKey.FADE_VOLUME_EFFECT, false)) {
            fade(false);
        } else {
            mediaPlayer.pause();
            onPaused();
        }
    }

    private void onPaused() {
        saveState();
        // false keeps the notification but ends foreground status, so the system may stop the
        // paused service.
        stopForeground(false);
        showNotification();
        sendUpdate(true);
    }

    /**
     * Goes on from the paused position; with nothing loaded yet (a fresh start), plays the saved
     * song at its saved position.
     */
    public void resumePlayback() {
        if (!prepared) {
            // Nothing is loaded yet, so the saved song starts, at its saved seek, through
            // playSongAt.
            playSongAt(Preferences.getInstance().getInt(PrefKey.CURRENT_SONG_POSITION, 0));
            return;
        }
        if (mediaPlayer.isPlaying()) {
            return;
        }
        playbackState = 1;
        // While playing, the saved seek is cleared; the next pause writes it again.
        Preferences.getInstance().putInt(PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
        if (Preferences.getInstance().getBoolean(PrefKey.FADE_VOLUME_EFFECT, false)) {
            fade(true);
        } else {
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.start();
        }
        showNotification();
        sendUpdate(true);
    }

    public void togglePlayback() {
        if (prepared && mediaPlayer.isPlaying()) {
            pause();
        } else {
            resumePlayback();
        }
    }

    public void stopPlayback() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // State 0 makes onDestroy save a seek of 0, so the next start begins the song from its
        // start.
        playbackState = 0;
        stopSelf();
    }

    /**
     * Ramps the volume up after starting, or down before pausing, in FADE_STEPS steps.
     */
    private void fade(final boolean in) {
        if (in) {
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.start();
        }
        for (int i = 1; i <= FADE_STEPS; i++) {
            // Fade-in volumes run 0.1, 0.2 … 1.0 at 50, 100 … 500 ms; fade-out volumes run 0.9 …
            // 0.0 at the same times.
            final float volume = in ? (float) i / FADE_STEPS : 1f - (float) i / FADE_STEPS;
            final boolean last = i == FADE_STEPS;
            fadeHandler.postDelayed(() -> {
                if (!prepared) {
                    return;
                }
                mediaPlayer.setVolume(volume, volume);
                // Only the last fade-out step pauses, and only while the state is still 2, so a
                // resume during the fade leaves the player running.
                if (last && !in && playbackState == 2) {
                    mediaPlayer.pause();
                    // Volume goes back to full once paused, so a later start without a fade is not
                    // silent.
                    mediaPlayer.setVolume(1f, 1f);
                    onPaused();
                }
            }, (long) i * FADE_STEP_MS);
        }
    }

    public void setSongs(ArrayList<Song> songs) {
        // The queue is a copy, so later changes to the caller's list leave it alone.
        songList = new ArrayList<>(songs);
        unshuffledList = null;
        // the old queue's index names no song of this one
        currentIndex = -1;
        // a saved seek belongs to the old queue
        Preferences.getInstance().putInt(PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
        app.getDatabaseHelper().saveQueue(songList);
    }

    /**
     * Shuffles the queue; the current song comes first, so what plays does not change.
     */
    public void shuffleSongs() {
        if (songList.isEmpty()) {
            return;
        }
        unshuffledList = new ArrayList<>(songList);
        Song current = getCurrentSong();
        if (current != null) {
            // The current song is taken out and put back at the front: with five songs playing
            // index 3, that song becomes index 0 and the other four are shuffled after it.
            songList.remove(currentIndex);
        }
        Collections.shuffle(songList);
        if (current != null) {
            songList.add(0, current);
        }
        setCurrentIndex(0);
        app.getDatabaseHelper().saveQueue(songList);
        sendUpdate(false);
    }

    public void disableShuffle() {
        Preferences.getInstance().putInt(PrefKey.SHUFFLE_MODE, 0);
        if (unshuffledList == null) {
            return;
        }
        Song current = getCurrentSong();
        songList = unshuffledList;
        unshuffledList = null;
        // The current song is found with contains and indexOf, so Song's equals decides; if it is
        // not found, the index is left as it was.
        if (current != null && songList.contains(current)) {
            setCurrentIndex(songList.indexOf(current));
        }
        app.getDatabaseHelper().saveQueue(songList);
        sendUpdate(false);
    }

    public void addToQueue(Song song) {
        songList.add(song);
        app.getDatabaseHelper().saveQueue(songList);
        sendUpdate(false);
    }

    public void addAllToQueue(ArrayList<Song> songs) {
        songList.addAll(songs);
        app.getDatabaseHelper().saveQueue(songList);
        sendUpdate(false);
    }

    public void playAllNext(ArrayList<Song> songs) {
        // Inserts right after the current song: with index 1 the new songs start at 2, with -1
        // after setSongs they start at 0, and Math.min keeps the insert point within the list.
        songList.addAll(Math.min(currentIndex + 1, songList.size()), songs);
        app.getDatabaseHelper().saveQueue(songList);
        sendUpdate(false);
    }

    public void removeFromQueue(Song song) {
        // Only the first song with a matching songId is removed. Removing the current song leaves
        // the index on that position, which now holds the song that followed it.
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).songId == song.songId) {
                songList.remove(i);
                if (i < currentIndex) {
                    setCurrentIndex(currentIndex - 1);
                }
                break;
            }
        }
        app.getDatabaseHelper().saveQueue(songList);
        sendUpdate(false);
    }

    public void setRepeatRange(int start, int end) {
        repeatStart = start;
        repeatEnd = end;
    }

    public int getRepeatStart() {
        return repeatStart;
    }

    public int getRepeatEnd() {
        return repeatEnd;
    }

    public void onHeadsetUnplugged() {
        pause();
    }

    /**
     * Plugging in does not start playback; the user does.
     */
    public void onHeadsetPlugged() {
    }

    /**
     * The A-B mode is on and a range was set (a range lives only as long as the service).
     */
    private boolean isRepeatingRange() {
        return Preferences.getInstance().getInt(PrefKey.REPEAT_MODE, 0) == 3 && repeatEnd > repeatStart;
    }

    /**
     * With NEED_COUNT set, uses up one of the REPEAT_COUNT repeats and tells whether one was left;
     * when none is left, repeating ends.
     */
    private boolean takeRepeat() {
        Preferences prefs = Preferences.getInstance();
        if (!prefs.getBoolean(PrefKey.NEED_COUNT, false)) {
            return true;
        }
        int left = prefs.getInt(PrefKey.REPEAT_COUNT, 0);
        // With REPEAT_COUNT 2, two calls succeed (2 to 1, 1 to 0); the third finds 0, turns repeat
        // off and tells the screens.
        if (left <= 0) {
            prefs.putInt(PrefKey.REPEAT_MODE, 0);
            sendUpdate(true);
            return false;
        }
        prefs.putInt(PrefKey.REPEAT_COUNT, left - 1);
        return true;
    }

    private void onSongCompleted() {
        int repeatMode = Preferences.getInstance().getInt(PrefKey.REPEAT_MODE, 0);
        // Checks run in this order: A-B range, repeat one, next song, repeat all from 0, else
        // stop. With repeat all, the last song ending skips the next-song branch and plays index
        // 0.
        if (isRepeatingRange() && takeRepeat()) {
            mediaPlayer.seekTo(repeatStart);
            mediaPlayer.start();
        } else if (repeatMode == 2 && takeRepeat()) {
            // The same song restarts from 0, since playSongAt cleared the saved seek when it last
            // started.
            playSongAt(currentIndex);
        } else if (currentIndex + 1 < songList.size()) {
            playNext();
        } else if (repeatMode == 1 && takeRepeat()) {
            playSongAt(0);
        } else {
            // End of queue: the notification stays but is no longer ongoing, and the saved seek is
            // 0, so the next start begins fresh.
            playbackState = 0;
            Preferences.getInstance().putInt(PrefKey.SONG_CURRENT_SEEK_DURATION, 0);
            stopForeground(false);
            showNotification();
            sendUpdate(true);
        }
    }

    private void saveState() {
        Preferences prefs = Preferences.getInstance();
        prefs.putInt(PrefKey.CURRENT_SONG_POSITION, currentIndex);
        prefs.putInt(PrefKey.SONG_CURRENT_SEEK_DURATION,
                prepared && playbackState != 0 ? mediaPlayer.getCurrentPosition() : 0);
    }

    /**
     * Tells the screens that the song (playPause false) or only the play state (true) changed.
     */
    private void sendUpdate(boolean playPause) {
        Intent intent = new Intent(ACTION_UPDATE_UI);
        if (playPause) {
            intent.putExtra(EXTRA_PLAY_PAUSE, true);
        }
        // explicit to this app, so the manifest's widget receiver gets it too on Android 8+
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.setAction(ACTION_PREFIX + action);
        // Each action has its own request code and action string, so the four PendingIntents stay
        // separate.
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification() {
        Song song = getCurrentSong();
        if (song == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Build.VERSION_CODES.O on; this one is created once, with low
        // importance so updates make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback",
                    NotificationManager.IMPORTANCE_LOW));
        }
        boolean playing = prepared && mediaPlayer.isPlaying();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song.title)
                .setContentText(song.artist)
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "Previous", actionIntent("PREVIOUS", 1))
                .addAction(android.R.drawable.ic_media_pause, "Pause", actionIntent("PAUSE", 2))
                .addAction(android.R.drawable.ic_media_next, "Next", actionIntent("NEXT", 3))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", actionIntent("STOP", 4));
        Notification notification = builder.build();
        // Foreground only while playing; a paused or stopped notification is posted normally and
        // is not ongoing, so it can be dismissed.
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
