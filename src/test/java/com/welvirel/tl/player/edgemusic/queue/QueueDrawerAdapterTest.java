/*
 * Checks that dragging and swiping rows in the now-playing queue drawer changes what plays next.
 * With a MusicService running, the edits land in the service's song list and current index.
 * Without one, they are written back to the saved queue in the database and to the
 * current-position preference. open() builds the screen and opens the drawer, rows are reached by
 * adapter position, and idle() runs posted work before pages are read.
 */
package com.welvirel.tl.player.edgemusic.queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.util.touch.ItemTouchCallback;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QueueDrawerAdapterTest {

    @Test
    public void draggedAndSwipedRowsChangeWhatPlaysNext() {
        MusicLibrary.installSongs();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        ArrayList<Song> songs = QueryBuilder.query("SONGS", null);
        // The size asserts below expect three songs. Index 0 plays, so before any edit the next
        // song is songs.get(1).
        music.setSongs(songs);
        music.playSongAt(0);
        NowPlayingActivity screen = open();
        RecyclerView queue = screen.findViewById(R.id.queue_list);
        ItemTouchCallback touch = new ItemTouchCallback(queue);

        // Dropping row 2 onto row 1 turns [s0, s1, s2] into [s0, s2, s1], so playNext from index 0
        // reaches the old third song.
        touch.onMove(queue, holder(queue, 2), holder(queue, 1)); // third song moved up
        music.playNext();
        assertEquals(songs.get(2).title, music.getCurrentSong().title);
        assertEquals(songs.get(2).title, pageTitle(screen));

        // Index 1 (s2) is playing here. Removing row 0 leaves [s2, s1], and the index must drop to
        // 0 to keep pointing at s2; playNext then moves to s1.
        touch.onSwiped(holder(queue, 0), 0); // first song swiped away
        assertEquals(2, music.getSongList().size());
        assertEquals(0, music.getCurrentIndex());
        music.playNext();
        assertEquals(songs.get(1).title, music.getCurrentSong().title);

        idle();
        // With [s2, s1] and index 1 playing, removing that row leaves [s2], so 0 is the only valid
        // index.
        touch.onSwiped(holder(queue, 1), 0); // the playing last row swiped away: the first song follows
        idle();
        assertEquals(0, music.getCurrentIndex());
        assertEquals(songs.get(2).title, music.getCurrentSong().title);
        assertEquals(songs.get(2).title, pageTitle(screen));
    }

    /** The title on the page the pager shows. */
    private static String pageTitle(NowPlayingActivity screen) {
        idle();
        ViewPager pager = screen.findViewById(R.id.now_playing_pager);
        // The fragment manager can hold more than one page, so the shown page is the one whose
        // POSITION argument matches the pager's current item.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("POSITION") == pager.getCurrentItem()) {
                return ((TextView) page.getView().findViewById(R.id.songName)).getText().toString();
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void withoutServiceTheSavedQueueFollows() {
        MusicLibrary.installSongs();
        Common app = (Common) RuntimeEnvironment.getApplication();
        ArrayList<Song> songs = QueryBuilder.query("SONGS", null);
        // No service is built here, so the drawer works from this saved queue; position 2 marks
        // the third song as current.
        app.getDatabaseHelper().saveQueue(songs);
        Preferences.getInstance().putInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 2);
        NowPlayingActivity screen = open();
        RecyclerView queue = screen.findViewById(R.id.queue_list);

        // Removing row 1 from [s0, s1, s2] leaves [s0, s2], so the current song moves from
        // position 2 to 1.
        new ItemTouchCallback(queue).onSwiped(holder(queue, 1), 0);
        idle();
        assertEquals(2, queue.getAdapter().getItemCount());
        ArrayList<Song> saved = app.getDatabaseHelper().getSavedQueue();
        assertEquals(2, saved.size());
        assertEquals(songs.get(2).title, saved.get(1).title);
        assertEquals(1, Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0));
        assertEquals(songs.get(2).title, pageTitle(screen));
    }

    private static NowPlayingActivity open() {
        // AsyncTasks the screen starts run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        screen.findViewById(R.id.queue_button).performClick();
        idle();
        return screen;
    }

    /**
     * Gives null for a row that is not laid out.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView queue, int position) {
        return queue.findViewHolderForAdapterPosition(position);
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 500 ms, running every task posted or due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
