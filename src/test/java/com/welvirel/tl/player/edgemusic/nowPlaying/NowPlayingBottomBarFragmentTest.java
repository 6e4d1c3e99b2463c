/*
 * Attaches the now playing bottom bar to a bare activity while the first of three installed songs
 * plays, and checks it in one pass. The bar has to be shown, with its wave inside a third of the
 * screen height. Its queue row has to open now playing, scrolling the queue has to play the song
 * scrolled to, and releasing the seek bar has to move the player.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingBottomBarFragmentTest {

    @Test
    public void showsPlayingSongSeeksAndPlaysTheSongScrolledTo() {
        MusicLibrary.installSongs();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.setSongs(QueryBuilder.query("SONGS", null));
        music.playSongAt(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NowPlayingBottomBarFragment bar = new NowPlayingBottomBarFragment();
        // commitNow attaches the bar at once, so its view exists for the 100 ms idle that follows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commitNow();
        idle(100);

        View root = bar.getView();
        assertEquals(View.VISIBLE, root.getVisibility());
        // the wave shown while playing stays inside the bar, which leaves the screen above it free
        assertEquals(View.VISIBLE, root.findViewById(R.id.wave_visua).getVisibility());
        // A height above zero also shows that layout ran during the idle.
        assertTrue(root.getHeight() > 0 && root.getHeight() < activity.getWindow().getDecorView().getHeight() / 3);
        RecyclerView queue = root.findViewById(R.id.recycler_view);
        assertEquals(3, queue.getAdapter().getItemCount());
        TextView title = queue.getChildAt(0).findViewById(R.id.queue_bar_title);
        assertEquals(music.getCurrentSong().title, title.getText().toString());
        queue.getChildAt(0).performClick(); // a tap opens now playing
        // The tap is read back as the next activity the shadow recorded as started.
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        queue.smoothScrollToPosition(2); // before the first one-second song can end
        // Together with the earlier 100 ms this makes 600 ms since playback began, under the
        // song's one second, so index 2 comes from the scroll and not from a song ending.
        idle(500);
        assertEquals(2, music.getCurrentIndex());

        SeekBar seekBar = root.findViewById(R.id.seek_bar);
        seekBar.setProgress(600);
        // The listener's onStopTrackingTouch is called directly, as a released drag would call it,
        // with progress 600 already set.
        bar.seekBarListener.onStopTrackingTouch(seekBar);
        idle(10);
        // At least 600 allows for the player moving on during the 10 ms after the seek.
        assertTrue(music.getMediaPlayer().getCurrentPosition() >= 600);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
