/*
 * Exercises the edge overlay end to end: EdgeSettingFragment's tools switch asks for MainService,
 * deliverStarts runs those starts on one service controller, and the tests inspect the windows
 * added to the shadow WindowManager and the views kept in static fields of MainService and
 * ServiceViewPager. Tests combine this with a MusicService from playing() to check that panel
 * controls, the sleep timer and the lock view act on playback. Others write ShortcutStore and
 * Preferences values beforehand to check size, position, colour and theme. Starts, stops and
 * main-looper time are all driven by hand, so the order of steps matters.
 */
package com.welvirel.tl.player.edgemusic.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.receiver.StartUpBootReceiver;
import com.welvirel.tl.player.edgemusic.edge.service.LockScreenView;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.edge.service.NotificationIntentService;
import com.welvirel.tl.player.edgemusic.edge.service.ServiceViewPager;
import com.welvirel.tl.player.edgemusic.edge.setting.EdgeSettingFragment;
import com.welvirel.tl.player.edgemusic.edge.setting.PositionView;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.listeners.ProgressListener;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.LibraryLoader;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The edge tab, its overlay service and the panel, from the switch on. */
@RunWith(RobolectricTestRunner.class)
public class EdgeServiceTest {
    private Application app;
    private EdgeSettingFragment fragment;
    /**
     * Created lazily by the first MainService start in deliverStarts and reused for later starts
     * in the same test, so tests that call startCommand themselves must run switchOn first.
     */
    private ServiceController<MainService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted up front so the service may add its windows.
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTask work then runs at once on the calling thread, so anything loaded that way is
        // ready when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static views outlive a test, so clearing them keeps a window from an earlier test
        // from passing the windows().contains checks.
        MainService.edgeView = null;
        MainService.rootView = null;
        MainService.backgroundView = null;
    }

    private List<View> windows() {
        // Lists every view the app has added through its WindowManager and not yet removed.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(WindowManager.class))).getViews();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands every MainService start that was asked for to one running service. */
    private void deliverStarts() {
        Intent intent;
        // Robolectric records startService calls without running them; this drains that queue, and
        // starts of any other component are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MainService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(MainService.class).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // Lets work that onStartCommand posted to the main looper run for 100 ms of clock time.
        idle(100);
    }

    /** The EDGE tab with its tools switched on. */
    private void switchOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new EdgeSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The click queues a MainService start that deliverStarts then runs.
        fragment.enableToolsSwitch.performClick();
        deliverStarts();
    }

    private MusicService playing() {
        MusicLibrary.installSongs();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        ArrayList<Song> songs = QueryBuilder.query("SONGS", null);
        for (Song song : songs) {
            // songs long enough that none ends during a test
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        }
        music.setSongs(songs);
        music.playSongAt(0);
        return music;
    }

    @Test
    public void switchOnAddsStripAtStoredSideSizeAndPosition() {
        // All settings are stored before the switch is clicked, since the strip is sized and
        // placed when the service first starts.
        ShortcutStore.putString(app, "fist_time_use", "false");
        ShortcutStore.putInt(app, "SET_EDGE_HEIGHT", 120);
        ShortcutStore.putInt(app, "SET_EDGE_WIDTH", 10);
        ShortcutStore.putInt(app, "SET_EDGE_POS", 200);
        ShortcutStore.putString(app, "SET_EDGE_DIRECTION", "left");
        switchOn();

        assertTrue(windows().contains(MainService.edgeView));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) MainService.edgeView.getLayoutParams();
        // The "left" direction gives START | TOP gravity, so y = 200 is the raw offset from the
        // top, while width and height are the stored 10 and 120 dp converted to pixels.
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        assertEquals(200, params.y);
        assertEquals(ImageUtils.dpToPx(app, 10), params.width);
        assertEquals(ImageUtils.dpToPx(app, 120), params.height);
        assertEquals(View.VISIBLE, MainService.swipeView.leftEdge.getVisibility());
        // Switching on also records SERVICE_ON as "true", the value bootWithServiceOnStartsService
        // relies on.
        assertEquals("true", ShortcutStore.getString(app, "SERVICE_ON"));

        // A second click switches off and asks to stop MainService; removing the fragment must
        // then unregister its receiver, so ACTION_UPDATE_SETTING_UI has no listener left.
        fragment.enableToolsSwitch.performClick();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("ACTION_UPDATE_SETTING_UI")));
    }

    @Test
    public void configurationChangeRebuildsPanelWindows() {
        switchOn();
        View oldBackground = MainService.backgroundView;
        // Called directly with the current configuration; the service must drop the old background
        // window and add a new one next to rootView.
        service.get().onConfigurationChanged(app.getResources().getConfiguration());

        assertFalse(windows().contains(oldBackground));
        assertTrue(windows().contains(MainService.rootView));
        assertTrue(windows().contains(MainService.backgroundView));
    }

    @Test
    public void swipeOpensPanelWithSongAndBackClosesIt() {
        MusicLibrary.installSongs();
        Common.getInstance().getDatabaseHelper().saveQueue(QueryBuilder.query("SONGS", null)); // an earlier run's
        // Saved position 2 points at the third queued song, which the panel shows before any
        // MusicService exists.
        Preferences.getInstance().putInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 2);
        switchOn();
        View strip = MainService.swipeView;
        // A drag from (5, 5) to (65, 25) over 300 ms, 60 px across and 20 px down, is the swipe
        // that opens the panel; idle(1000) lets the opening finish.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(300);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 65, 25, 0));
        idle(1000);

        assertEquals(View.VISIBLE, MainService.rootView.getVisibility());
        assertEquals(View.INVISIBLE, MainService.edgeView.getVisibility());
        TextView title = ServiceViewPager.musicEdgeView.findViewById(R.id.music_title);
        assertEquals("Night Freight - The Railmen", title.getText().toString()); // the saved song Play resumes
        // Once a MusicService plays index 0, the panel's title follows the service instead of the
        // saved queue.
        MusicService music = playing();
        idle(100);
        assertEquals("Copper Lanterns - Ana Reyes", title.getText().toString());
        ServiceViewPager.musicEdgeView.findViewById(R.id.music_next).performClick();
        assertEquals(1, music.getCurrentIndex());

        // The list is measured and laid out by hand at 320 × 400 because nothing else lays it out
        // here, and RecyclerView creates its child views only during layout.
        RecyclerView songs = MainService.rootView.findViewById(R.id.tab_songs).findViewById(R.id.recyclerView);
        assertEquals(3, songs.getAdapter().getItemCount());
        songs.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 320, 400);
        // Row 2 holds the same song as saved position 2, so the tap plays Night Freight.
        songs.getChildAt(2).performClick();
        assertEquals("Night Freight", music.getCurrentSong().title);

        // Back is delivered to the background window, and 600 ms of looper time lets the closing
        // finish before visibility is read.
        MainService.backgroundView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(600);
        assertEquals(View.INVISIBLE, MainService.rootView.getVisibility());
        assertEquals(View.VISIBLE, MainService.edgeView.getVisibility());
    }

    @Test
    public void mainPageProgressMovesOnAfterPauseAndPlay() {
        MusicService music = playing();
        switchOn();
        // Page index 1 holds page2; idle(1000) lets the smooth scroll settle before its views are
        // clicked.
        ServiceViewPager.viewPager.setCurrentItem(1, true);
        idle(1000);
        View page = MainService.rootView.findViewById(R.id.page2);
        // The first click pauses the playing song and the second resumes it, so isPlaying is true
        // only if both clicks reached the service.
        page.findViewById(R.id.music_play).performClick();
        page.findViewById(R.id.music_play).performClick();
        idle(100);
        assertTrue(music.getMediaPlayer().isPlaying());
        music.getMediaPlayer().seekTo(0); // the songs last a second, the bar's whole length
        idle(1_000);
        assertEquals(900, ((ProgressBar) page.findViewById(R.id.music_progress)).getProgress());
    }

    @Test
    public void artistTabListsTheLibraryArtistsAndATapPlaysOne() {
        MusicService music = playing();
        // The listener ignores progress; the library is built before switchOn, so the panel is
        // created after it exists.
        LibraryLoader.buildLibrary(app, new ProgressListener() {
            public void setProgressMax(int max) {
            }

            public void updateProgress(int n) {
            }
        });
        switchOn();
        RecyclerView artists = MainService.rootView.findViewById(R.id.tab_artists).findViewById(R.id.recyclerView);
        // Two artists are listed, and the tap on the second must start that artist's Night
        // Freight.
        assertEquals(2, artists.getAdapter().getItemCount());
        artists.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        artists.layout(0, 0, 320, 400);
        artists.getChildAt(1).performClick(); // The Railmen
        assertEquals("Night Freight", music.getCurrentSong().title);
    }

    @Test
    public void positionDialogMovesAndRepaintsStrip() {
        ShortcutStore.putInt(app, "SEE_BAR_WIDTH_VALUE", 100);
        switchOn();
        fragment.getView().findViewById(R.id.setting_pos_container).performClick();
        // PositionView is reached as the view three parents up from the set_left radio button
        // inside the latest dialog.
        PositionView position = (PositionView) ((View) ShadowDialog.getLatestDialog().findViewById(R.id.set_left).getParent().getParent().getParent());
        ((RadioButton) position.findViewById(R.id.set_left)).performClick();
        // Choosing a side asks for a MainService start, which deliverStarts runs so the strip is
        // rebuilt on the left.
        deliverStarts();
        SeekBar bar = position.findViewById(R.id.set_position);
        bar.setProgress(50);
        // Position is applied on onStopTrackingTouch; progress 50 yields a y of half the height
        // from getRealScreenSize.
        position.onStopTrackingTouch(bar);
        position.<com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar>findViewById(R.id.colorSlider).setAlphaBarPosition(100);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) MainService.edgeView.getLayoutParams();
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        assertEquals(MainService.getRealScreenSize(app).y / 2, params.y);
        position.onStopTrackingTouch(position.findViewById(R.id.set_width)); // pressed, not moved
        // params was fetched before this call, so the assertion holds only because the service
        // updates that LayoutParams object in place.
        assertEquals(ImageUtils.dpToPx(app, 13), params.width);
        assertEquals(View.VISIBLE, MainService.swipeView.leftEdge.getVisibility());
        int color = ShortcutStore.getInt(app, "SET_EDGE_COLOR");
        // Alpha bar position 100 stores a fully opaque colour, so the top byte of SET_EDGE_COLOR
        // is 0xFF; the unsigned shift keeps that byte in 0..255 for the compare.
        assertEquals(0xFF, color >>> 24);
        // The strip's drawable must carry the same stored colour, so store and screen agree.
        assertEquals(color, ((GradientDrawable) MainService.swipeView.leftEdge.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void themeAndOpacityReachPanel() {
        switchOn();
        ((Spinner) fragment.getView().findViewById(R.id.spTheme)).setSelection(2);
        SeekBar opacity = fragment.getView().findViewById(R.id.set_opacity);
        opacity.setProgress(50);
        // Opacity is applied from onStopTrackingTouch; theme entry 2 shows up as edge_theme_blue
        // and opacity 50 as card alpha 127.
        fragment.onStopTrackingTouch(opacity);
        idle(100);

        GradientDrawable card = (GradientDrawable) ServiceViewPager.musicEdgeView.findViewById(R.id.music_card).getBackground();
        assertEquals(app.getResources().getColor(R.color.edge_theme_blue), card.getColor().getDefaultColor());
        assertEquals(127, card.getAlpha());
    }

    @Test
    public void notificationStopButtonStopsServiceAndRemovesWindows() {
        switchOn();
        // The notification the service last raised in the foreground; its expanded layout is
        // inflated so the stop button can be clicked as on a device.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        View expanded = notification.bigContentView.apply(app, null);
        expanded.findViewById(R.id.stop_button).performClick();
        // The button's intent targets NotificationIntentService, which Robolectric only records,
        // so the test runs its handleIntent by hand.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, NotificationIntentService.class), stop.getComponent());
        Robolectric.buildIntentService(NotificationIntentService.class, stop).create().handleIntent();
        idle(100);

        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping is only requested; destroy() runs the service teardown, after which both
        // windows must be gone and the fragment's switch must read off.
        service.destroy();
        assertFalse(windows().contains(MainService.edgeView));
        assertFalse(windows().contains(MainService.rootView));
        assertFalse(fragment.enableToolsSwitch.isChecked());
    }

    @Test
    public void oneMinuteSleepTimerPauses() {
        MusicService music = playing();
        switchOn();
        // SET_TIME_PAUSE with INTENT_SET_TIME 60 is a one-minute timer: playback is still on at 58
        // s and off by 61 s.
        service.withIntent(new Intent(app, MainService.class).setAction("SET_TIME_PAUSE").putExtra("INTENT_SET_TIME", 60)).startCommand(0, 2);
        idle(58_000);
        assertTrue(music.getMediaPlayer().isPlaying());
        idle(3_000);
        assertFalse(music.getMediaPlayer().isPlaying());
    }

    @Test
    public void sleepTimerOfZeroStopsCounting() {
        switchOn();
        // A value of 0 cancels counting, which leaves timerSeconds at -1 after 5 s.
        service.withIntent(new Intent(app, MainService.class).setAction("SET_TIME_PAUSE").putExtra("INTENT_SET_TIME", 0)).startCommand(0, 2);
        idle(5_000);
        assertEquals(-1, MainService.timerSeconds);
    }

    @Test
    public void screenOffWithShowOnLockShowsLockViewWhosePlayButtonFollowsPlayback() {
        Preferences.getInstance().putBoolean(Preferences.PrefKey.SHOW_ON_LOCK, true);
        MusicService music = playing();
        switchOn();
        // The broadcast goes through the application so the service's registered receiver gets it;
        // 500 ms lets the lock window be added.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(500);
        LockScreenView lock = null;
        // The lock window is found by its content: any window holding a LockScreenView under
        // lock_view.
        for (View window : windows()) {
            if (window.findViewById(R.id.lock_view) instanceof LockScreenView) {
                lock = window.findViewById(R.id.lock_view);
            }
        }
        assertNotNull(lock);
        TextView play = lock.findViewById(R.id.lock_play);
        // While playing, the button reads edge_pause; after the tap pauses playback it must switch
        // to edge_play.
        assertEquals(app.getString(R.string.edge_pause), play.getText().toString());
        play.performClick();
        idle(100);
        assertFalse(music.getMediaPlayer().isPlaying());
        assertEquals(app.getString(R.string.edge_play), play.getText().toString());
    }

    @Test
    public void bootWithServiceOnStartsService() {
        ShortcutStore.putString(app, "SERVICE_ON", "true");
        new StartUpBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The 1100 ms idle gives the receiver time to request the start before the queue of
        // started services is read.
        idle(1_100);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }
}
