/*
 * Keeps the pager, the queue drawer and the repeat label in step with the music service through
 * the ACTION_UPDATE_UI broadcast, registered in onCreate and removed in onDestroy. The songs field
 * is the list shared by the pages and the drawer; showQueue replaces it and refreshPlaylist
 * rebuilds the pages. Page turns go to playAt, which either tells the running service to jump or
 * starts the saved queue through the playback controller.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.queue.QueueDrawerAdapter;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.touch.ItemTouchCallback;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * The now-playing screen: one page per queued song, opened on the current one. Turning a page
 * plays its song. The queue, in a side drawer, can be reordered and trimmed.
 */
public class NowPlayingActivity extends AppCompatActivity {

    /** The queue the pages show: the service's own list while it runs, else the saved queue. */
    public ArrayList<Song> songs;
    private Common app;
    private DrawerLayout drawerLayout;
    private NotScrollViewPager viewPager;
    private RecyclerView queueList;
    private ItemTouchHelper touchHelper;
    private TextView repeatIndicator;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no service running, nothing is newer than what the screen already loaded.
            if (!app.isServiceRunning()) {
                return;
            }
            // A reference comparison: the same list object edited in place is caught by the size
            // check below instead.
            if (songs != app.getService().getSongList()) {
                // The service took a new queue: show that one
                showQueue();
                refreshPlaylist();
            } else if (viewPager.getAdapter().getCount() != songs.size()) {
                refreshPlaylist();
            } else if (viewPager.getCurrentItem() != app.getService().getCurrentIndex()) {
                viewPager.setCurrentItem(app.getService().getCurrentIndex(), false);
            }
            // The drawer is refreshed in every branch.
            queueList.getAdapter().notifyDataSetChanged();
            updateRepeatIndicator();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        app = (Common) getApplicationContext();
        drawerLayout = findViewById(R.id.now_playing_drawer);
        viewPager = findViewById(R.id.now_playing_pager);
        queueList = findViewById(R.id.queue_list);
        repeatIndicator = findViewById(R.id.repeat_indicator);
        // Uses the NOW_LAYOUT keys, so the skin saved for this page applies here.
        ImageUtils.applyFloatBackground(this, "NOW_LAYOUT", findViewById(R.id.now_playing_bg), findViewById(R.id.now_playing_float_bg));
        queueList.setLayoutManager(new LinearLayoutManager(this));
        // The same helper is handed to each queue adapter in showQueue, so rows can start a drag
        // or swipe through it.
        touchHelper = new ItemTouchHelper(new ItemTouchCallback(queueList));
        touchHelper.attachToRecyclerView(queueList);
        findViewById(R.id.queue_button).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.END));

        // showQueue runs first so that songs is set before the pages are built.
        showQueue();
        refreshPlaylist();
        // The listener is added after the first setCurrentItem, so opening on the current song
        // does not call playAt.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                playAt(position);
            }
        });
        updateRepeatIndicator();
        // updateReceiver handles each MusicService UI broadcast until onDestroy unregisters it.
        registerReceiver(updateReceiver, new IntentFilter(MusicService.ACTION_UPDATE_UI));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    private void showQueue() {
        // While the service runs this is the service's own list object, which lets updateReceiver
        // spot a new queue by reference.
        songs = app.isServiceRunning() ? app.getService().getSongList() : app.getDatabaseHelper().getSavedQueue();
        queueList.setAdapter(new QueueDrawerAdapter(this, songs, touchHelper));
    }

    /**
     * Without the service, the saved CURRENT_SONG_POSITION is used, or 0 if none was saved.
     */
    private int currentIndex() {
        return app.isServiceRunning() ? app.getService().getCurrentIndex()
                : Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0);
    }

    /**
     * Plays the song of the page turned to, unless it is the one playing.
     */
    private void playAt(int position) {
        // Stops the current song from being restarted when the pager is moved to match the
        // service.
        if (position == currentIndex()) {
            return;
        }
        if (app.isServiceRunning()) {
            app.getService().playSongAt(position);
        } else {
            // Without a service, the whole saved queue is handed over together with the chosen
            // position.
            app.getPlaybackController().playFrom(songs, position);
        }
    }

    /**
     * Builds the pages again after the queue changed, on the current song.
     */
    public void refreshPlaylist() {
        // A new adapter rather than a notify, so every page is built again.
        viewPager.setAdapter(new NowPlayingPagerAdapter(this, getSupportFragmentManager()));
        // Jumps straight to the current index without scrolling; the listener, if already added,
        // then reaches playAt, which returns because the index matches.
        viewPager.setCurrentItem(currentIndex(), false);
    }

    /**
     * Opens an album or artist list over the pages; Back closes it.
     */
    public void openFragment(Fragment fragment) {
        // Added over the pages rather than replacing them, so the pages stay underneath; the back
        // stack entry lets Back remove it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.now_playing_root, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the repeat mode the repeat dialog stored, with the repeats left when it counts them.
     */
    public void updateRepeatIndicator() {
        Preferences prefs = Preferences.getInstance();
        int mode = prefs.getInt(Preferences.PrefKey.REPEAT_MODE, 0);
        // Only modes 1 to 3 have a name; 0 or any other value hides the label.
        if (mode < 1 || mode > 3) {
            repeatIndicator.setVisibility(View.GONE);
            return;
        }
        // Mode 1 reads the first name in repeat_mode_names and mode 3 the third.
        String name = getResources().getStringArray(R.array.repeat_mode_names)[mode - 1];
        // With NEED_COUNT set, the label joins the name and REPEAT_COUNT through the
        // repeat_indicator_count format; otherwise it shows only the name.
        repeatIndicator.setText(prefs.getBoolean(Preferences.PrefKey.NEED_COUNT, false)
                ? getString(R.string.repeat_indicator_count, name, prefs.getInt(Preferences.PrefKey.REPEAT_COUNT, 0))
                : name);
        repeatIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open queue drawer first, and only the next press pops an opened fragment
        // or leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }
}
