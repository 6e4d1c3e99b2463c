/*
 * Tests the now playing screen over three installed songs with the second one playing.
 * openOnSecondSong fills the music service's queue, starts song 1 and builds the activity. The
 * helpers page and choose find a pager page's view and pick popup menu items. Together they check
 * that the pager opens on the playing song and that turning it plays the new page's song. They
 * also check that a page's favourite button acts on that page's song and tells the edge service,
 * and that the overflow menu opens the repeat dialog and the album of the page.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.CustomRepeatDialog;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.activities.AlbumSongsFragment;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {
    /**
     * Cast to Common so the tests can read its favourites and the services it was asked to start.
     */
    private final Common app = (Common) RuntimeEnvironment.getApplication();

    /**
     * Index 1 is played so pages exist on both sides, 0 and 2; the service must already be
     * created, because it receives the queue.
     */
    private NowPlayingActivity openOnSecondSong(MusicService music) {
        MusicLibrary.installSongs();
        music.setSongs(QueryBuilder.query("SONGS", null));
        music.playSongAt(1);
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        idle();
        return screen;
    }

    @Test
    public void opensOnThePlayingSongAndATurnedPagePlaysItsSong() throws Exception {
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        NowPlayingActivity screen = openOnSecondSong(music);
        NotScrollViewPager pager = screen.findViewById(R.id.now_playing_pager);
        assertEquals(1, pager.getCurrentItem());
        TextView title = page(screen, 1).findViewById(R.id.songName);
        // The title can arrive after setup, so the test polls: up to 100 rounds of a real 50 ms
        // sleep plus an idle, about five seconds, ending as soon as text is there.
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(music.getCurrentSong().title, title.getText().toString());

        // Turning the pager to page 2 is expected to switch the service to song 2 on its own.
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, music.getCurrentIndex());
    }

    @Test
    public void favoriteButtonTogglesTheSongOfItsPage() {
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        NowPlayingActivity screen = openOnSecondSong(music);
        // Page 0 shows a song other than the playing one, so the checks below can tell the page's
        // song apart from the current song.
        Song pageSong = screen.songs.get(0);
        ImageView favorite = page(screen, 0).findViewById(R.id.favorite_song);
        long now = SystemClock.uptimeMillis();
        // A down touch and an up touch are sent instead of performClick, so the button is driven
        // through its touch handling.
        favorite.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        favorite.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        assertTrue(app.getFavorites().isFavorite(pageSong.songId));
        assertFalse(app.getFavorites().isFavorite(music.getCurrentSong().songId));
        assertEquals(R.drawable.favorite_no, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        // The change is expected to reach MainService as a started service with the
        // UPDATE_FAVORITE_UI action and is_love set to true.
        Intent told = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), told.getComponent().getClassName());
        assertEquals("UPDATE_FAVORITE_UI", told.getAction());
        assertTrue(told.getBooleanExtra("is_love", false));
    }

    @Test
    public void overflowMenuOpensRepeatDialogAndTheAlbumOfThePage() {
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        NowPlayingActivity screen = openOnSecondSong(music);
        View overflow = page(screen, 1).findViewById(R.id.now_playing_overflow_icon);
        // Custom repeat is expected to show a dialog fragment under the tag repeatCustomDialog.
        choose(overflow, R.id.custom_repeat);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("repeatCustomDialog") instanceof CustomRepeatDialog);

        // Go to opens a submenu, and go to this album is then picked from the popup shown last,
        // with no new click.
        choose(overflow, R.id.go_to);
        choose(overflow, R.id.go_to_this_album);
        // The album page is expected inside now_playing_root.
        Fragment album = screen.getSupportFragmentManager().findFragmentById(R.id.now_playing_root);
        assertTrue(album instanceof AlbumSongsFragment);
        RecyclerView list = album.getView().findViewById(R.id.recyclerView);
        // The expected row count is the number of queued songs that share the album of song 1, the
        // song on the page used.
        int inAlbum = 0;
        for (Song song : screen.songs) {
            if (song.albumId == screen.songs.get(1).albumId) inAlbum++;
        }
        assertEquals(inAlbum, list.getAdapter().getItemCount());
    }

    /** Picks an item of the popup menu that a click on the view opened (or the last one shown). */
    private static void choose(View view, int itemId) {
        // Every item except go to this album first clicks the view to open its popup; that item is
        // picked from the submenu already showing.
        if (itemId != R.id.go_to_this_album) view.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is handed straight to the popup's click listener instead of being tapped in a
        // shown list, and the looper then runs so its effects land.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** The view of the pager's page for a position (pages next to the current one are made). */
    private static View page(NowPlayingActivity screen, int position) {
        // Pages are matched on the POSITION argument of each NowPlayingFragment; a position with
        // no page made yet fails with an AssertionError.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NowPlayingFragment && f.getArguments().getInt("POSITION") == position) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms and runs everything that falls due, delayed
        // posts within that time included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
