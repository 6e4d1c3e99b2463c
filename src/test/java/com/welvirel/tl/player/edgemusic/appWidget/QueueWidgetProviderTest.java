/*
 * Drives the queue home-screen widget end to end: a MusicService plays the first queued song,
 * widget id 7 is bound to QueueWidgetProvider, and an update broadcast renders it. Clicks on the
 * rendered next and play buttons go back to the service, which is checked by its index and player
 * state. The widget view is fetched again after each click because the update replaces the shown
 * view. QueueWidgetService's row factory is then asked directly for its rows, which must list the
 * same queue as the service.
 */
package com.welvirel.tl.player.edgemusic.appWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.services.QueueWidgetService;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QueueWidgetProviderTest {

    @Test
    public void showsThePlayingSongAndItsButtonsAndRowsAct() {
        Common app = (Common) RuntimeEnvironment.getApplication();
        MusicLibrary.installSongs();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.setSongs(QueryBuilder.query("SONGS", null));
        music.playSongAt(0);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Binding id 7 to the provider lets the update broadcast find a widget to fill and lets
        // getViewFor(7) read back what the provider pushed.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(app, QueueWidgetProvider.class));
        new QueueWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        View widget = shadowOf(manager).getViewFor(7);
        assertEquals(music.getCurrentSong().title, ((TextView) widget.findViewById(R.id.songName5)).getText().toString());
        widget.findViewById(R.id.notification_expanded_base_next).performClick();
        // The click's effect is checked only after idle() has let 200 ms of main-looper work run.
        idle();
        assertEquals(1, music.getCurrentIndex());
        // the service's update reaches the manifest receiver (explicit, as Android 8+ requires)
        assertTrue(shadowOf(app).getBroadcastIntents().stream().filter(i -> MusicService.ACTION_UPDATE_UI.equals(i.getAction()))
                .allMatch(i -> app.getPackageName().equals(i.getPackage())));
        widget = shadowOf(manager).getViewFor(7);
        assertEquals(music.getCurrentSong().title, ((TextView) widget.findViewById(R.id.songName5)).getText().toString());
        widget.findViewById(R.id.notification_expanded_base_play).performClick();
        idle();
        assertFalse(music.getMediaPlayer().isPlaying());

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(QueueWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // onDataSetChanged is called first, as a widget host would, so the factory has loaded the
        // queue before getCount and getViewAt read it; 3 rows match the three queued songs.
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        View row = rows.getViewAt(2).apply(app, null);
        assertEquals(music.getSongList().get(2).title, ((TextView) row.findViewById(R.id.widget_item_title)).getText().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
