/*
 * Drives playback through the app's playback controller and the music service. runService turns
 * the controller's start requests into a running service: it takes each request from the shadow
 * application and delivers it to one service controller kept in a field. Later commands therefore
 * reach the same instance until a test destroys it and clears the field. The tests cover playing,
 * skipping, pausing with fades, shuffle, queue edits, notification and headset buttons,
 * unplugging, A-B repeat set in code or through the dialog, resuming after a restart, and the play
 * records in the database.
 */
package com.welvirel.tl.player.edgemusic.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.KeyEvent;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.CustomRepeatDialog;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.RangeSeekBar;
import com.welvirel.tl.player.edgemusic.broadcastReceivers.HeadsetNotificationBroadcast;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Playback through the controller and the service, over the songs of the media stand-in (three
 * songs of one second each).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The application, cast to Common for its playback controller, database helper and service
     * state.
     */
    private Common app;
    /**
     * All installed songs in query order; tests index into this list and compare titles.
     */
    private ArrayList<Song> songs;
    /**
     * Built on the first runService call and reused afterwards, so each start request reaches the
     * same MusicService; null means none has been built.
     */
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        app = (Common) RuntimeEnvironment.getApplication();
        MusicLibrary.installSongs();
        // Each test starts from a fresh install of the songs and this list of them.
        songs = QueryBuilder.query("SONGS", "");
    }

    /** Starts the service the app asked for, as the system does. */
    private MusicService runService() {
        // Takes the next start request the app made, removing it from the shadow's record; a
        // controller call must have made one before this runs.
        Intent start = shadowOf(app).getNextStartedService();
        if (service == null) {
            // create runs only once per controller, so the service is set up once however many
            // requests follow.
            service = Robolectric.buildService(MusicService.class, start).create();
        }
        // The request is delivered as onStartCommand with flags 0 and start id 1.
        service.withIntent(start).startCommand(0, 1);
        return service.get();
    }

    private MusicService play(int index) {
        app.getPlaybackController().playFrom(songs, index);
        return runService();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tappedSongPlaysAndQueueHoldsList() {
        MusicService s = play(1);
        // The app is expected to report its service as running once the start request has been
        // handled.
        assertTrue(app.isServiceRunning());
        assertEquals(songs.get(1).title, s.getCurrentSong().title);
        assertTrue(s.getMediaPlayer().isPlaying());
        // The queue holds the whole list, not only the tapped song.
        assertEquals(songs.size(), s.getSongList().size());
    }

    @Test
    public void nextAndPreviousChangeWhatPlays() {
        MusicService s = play(0);
        app.getPlaybackController().playNext();
        assertEquals(songs.get(1).title, s.getCurrentSong().title);
        app.getPlaybackController().playPrevious();
        assertEquals(songs.get(0).title, s.getCurrentSong().title);
    }

    @Test
    public void pauseAndResume() {
        MusicService s = play(0);
        app.getPlaybackController().togglePlayback();
        assertFalse(s.getMediaPlayer().isPlaying());
        app.getPlaybackController().togglePlayback();
        assertTrue(s.getMediaPlayer().isPlaying());
    }

    @Test
    public void fadedPauseEndsPausedAndASkipDuringAFadePlaysAtFullVolume() {
        // With the fade effect on, pause and resume are expected to change the volume over time
        // rather than at once.
        Preferences.getInstance().putBoolean(Preferences.PrefKey.FADE_VOLUME_EFFECT, true);
        MusicService s = play(0);
        s.pause();
        idle(100);
        // Still playing 100 ms after pause and stopped by 600 ms, so the fade-out takes between
        // 100 and 600 ms.
        assertTrue(s.getMediaPlayer().isPlaying());
        idle(500);
        assertFalse(s.getMediaPlayer().isPlaying());

        s.resumePlayback();
        idle(100);
        // Still below 1 after 100 ms of resuming, so the volume is rising.
        assertTrue(shadowOf(s.getMediaPlayer()).getLeftVolume() < 1f);
        s.pause();
        idle(100);
        // A skip 100 ms into a second fade-out is expected to end that fade: 600 ms later the
        // player plays at full volume 1 instead of pausing.
        s.playNext();
        idle(600);
        assertTrue(s.getMediaPlayer().isPlaying());
        assertEquals(1f, shadowOf(s.getMediaPlayer()).getLeftVolume(), 0f);
    }

    @Test
    public void shuffleAllStartsFromARandomSongAndPlaysEachOnce() {
        // Only this first shuffle is followed by runService; later rounds expect shuffleAll to
        // reach the already running service without a new start request.
        app.getPlaybackController().shuffleAll(songs);
        MusicService s = runService();
        Set<String> firsts = new HashSet<>();
        // Twenty rounds make a fixed start very unlikely to pass: with a uniform start over three
        // songs, all twenty match with chance 3 × (1/3)^20 = (1/3)^19, about one in 1.16 billion.
        for (int i = 0; i < 20; i++) {
            if (i > 0) {
                app.getPlaybackController().shuffleAll(songs);
            }
            Set<String> queued = new HashSet<>();
            for (Song song : s.getSongList()) {
                queued.add(song.title);
            }
            assertEquals(songs.size(), s.getSongList().size());
            // Titles go into a set, so a set as large as the list shows that no title is queued
            // twice.
            assertEquals(songs.size(), queued.size());
            // The song playing is the first one of the shuffled queue.
            assertEquals(s.getSongList().get(0).title, s.getCurrentSong().title);
            assertTrue(s.getMediaPlayer().isPlaying());
            firsts.add(s.getCurrentSong().title);
        }
        assertTrue(firsts.size() > 1);
        assertEquals(1, Preferences.getInstance().getInt(Preferences.PrefKey.SHUFFLE_MODE, 0));
    }

    @Test
    public void playNextAndAddToQueueComeNext() {
        MusicService s = play(0);
        ArrayList<Song> next = new ArrayList<>();
        next.add(songs.get(2));
        // playAllNext places song 2 right after the current one while addToQueue appends song 1,
        // so the next skip reaches song 2 and song 1 ends up last.
        s.playAllNext(next);
        s.addToQueue(songs.get(1));
        s.playNext();
        assertEquals(songs.get(2).title, s.getCurrentSong().title);
        assertEquals(songs.get(1).title, s.getSongList().get(s.getSongList().size() - 1).title);
    }

    @Test
    public void notificationButtonsReachTheService() throws Exception {
        MusicService s = play(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The actions are used by position, and sending each PendingIntent delivers it to the
        // service.
        assertEquals(4, notification.actions.length);
        notification.actions[2].actionIntent.send();   // next
        idle(10);
        assertEquals(songs.get(1).title, s.getCurrentSong().title);
        notification.actions[1].actionIntent.send();   // pause
        idle(10);
        assertFalse(s.getMediaPlayer().isPlaying());
        notification.actions[3].actionIntent.send();   // stop
        idle(10);
        // Stop is expected to end the service through stopSelf.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    private void press(int keyCode) {
        // Builds a media button intent carrying a key-down event for the code and hands it
        // straight to the headset receiver, without a system broadcast.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new HeadsetNotificationBroadcast().onReceive(app, intent);
    }

    @Test
    public void mediaButtonPressesAndQuickSecondPressSkips() {
        MusicService s = play(0);
        s.pause();
        // A full second after the pause, the next press is not quick after any earlier one.
        idle(1000);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(s.getMediaPlayer().isPlaying());
        idle(200);
        // A second play/pause 200 ms after the first skips to the next song and keeps playing.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(s.getMediaPlayer().isPlaying());
        assertEquals(songs.get(1).title, s.getCurrentSong().title);
        // a quick press of another key does what that key says
        idle(600);
        // Pause and then play 200 ms later are different keys, so the quick press plays and stays
        // on song 1 instead of skipping.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        idle(200);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(s.getMediaPlayer().isPlaying());
        assertEquals(songs.get(1).title, s.getCurrentSong().title);
    }

    @Test
    public void unplugPauses() {
        MusicService s = play(0);
        // State 0 means unplugged; the broadcast goes through the app, so a registered receiver
        // handles it.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(10);
        assertFalse(s.getMediaPlayer().isPlaying());
    }

    @Test
    public void abRangeLoops() {
        MusicService s = play(0);
        // A range of 200..500 ms with repeat mode 3, the mode the dialog test below also expects
        // to be stored for an A-B range.
        s.setRepeatRange(200, 500);
        Preferences.getInstance().putInt(Preferences.PrefKey.REPEAT_MODE, 3);
        // The repeat action is requested and then delivered by runService, so the service sees the
        // new mode.
        app.startService(new Intent(app, MusicService.class).setAction("ACTION_REPEAT"));
        runService();
        // 1500 ms is longer than the one-second song, so the song would have ended without
        // looping; the position check allows up to 600, 100 ms past the range end.
        idle(1500);
        assertTrue(s.getMediaPlayer().isPlaying());
        assertEquals(songs.get(0).title, s.getCurrentSong().title);
        int position = s.getMediaPlayer().getCurrentPosition();
        assertTrue("at " + position, position >= 200 && position <= 600);
    }

    @Test
    public void repeatDialogRangeReachesTheService() {
        MusicService s = play(0);
        NowPlayingActivity activity = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        CustomRepeatDialog repeatDialog = new CustomRepeatDialog();
        repeatDialog.show(activity.getSupportFragmentManager(), "repeat");
        idle(10);
        AlertDialog dialog = (AlertDialog) repeatDialog.getDialog();
        // Choosing the A-B option and a count of 2 is expected to show the range bar in
        // ab_seekbar.
        dialog.findViewById(R.id.rp_ab_layout).performClick();
        ((EditText) dialog.findViewById(R.id.number_time_repeat)).setText("2");
        idle(10);
        ViewGroup bar = dialog.findViewById(R.id.ab_seekbar);
        RangeSeekBar<?> range = null;
        // The RangeSeekBar is searched among ab_seekbar's direct children, and the last match
        // wins.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof RangeSeekBar) {
                range = (RangeSeekBar<?>) bar.getChildAt(i);
            }
        }
        int width = range.getWidth();
        // A drag from the right edge to half the width moves the end thumb to the middle, about
        // 500 ms of the one-second song, inside the 300..700 check.
        range.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width, 5, 0));
        range.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width / 2f, 5, 0));
        range.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, 5, 0));
        // OK is expected to send the range to the service, store repeat mode 3 and request the
        // service with ACTION_REPEAT.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(0, s.getRepeatStart());
        assertTrue("to " + s.getRepeatEnd(), s.getRepeatEnd() > 300 && s.getRepeatEnd() < 700);
        assertEquals(3, Preferences.getInstance().getInt(Preferences.PrefKey.REPEAT_MODE, 0));
        assertEquals("ACTION_REPEAT", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void resumeAfterRestartPlaysSavedSongAtSavedPosition() {
        MusicService s = play(2);
        idle(400);
        s.pause();
        // Destroying the controller and clearing the field makes the next runService build a new
        // service.
        service.destroy();
        service = null;
        assertFalse(app.isServiceRunning());

        // With no service running, toggling playback is expected to start one that restores the
        // saved queue, song 2 and a position of at least 400 ms.
        app.getPlaybackController().togglePlayback();
        MusicService restarted = runService();
        assertEquals(songs.get(2).title, restarted.getCurrentSong().title);
        assertEquals(songs.size(), restarted.getSongList().size());
        assertTrue(restarted.getMediaPlayer().isPlaying());
        assertTrue(restarted.getMediaPlayer().getCurrentPosition() >= 400);
    }

    @Test
    public void playsAreRecordedInRecentlyPlayedAndTopTracks() {
        MusicService s = play(1);
        // Playing the same song a second time adds no second recently played row but raises its
        // play count to 2.
        s.playSongAt(1);
        android.database.sqlite.SQLiteDatabase db = app.getDatabaseHelper().getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "RecentlyPlayedTable"));
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT playCount FROM TopTracksTable WHERE songId=?",
                new String[]{String.valueOf(songs.get(1).songId)}));
    }
}
