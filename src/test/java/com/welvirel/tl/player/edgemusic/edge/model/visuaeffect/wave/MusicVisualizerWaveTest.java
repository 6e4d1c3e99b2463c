/*
 * Tests the wave visualizer inside the now playing bottom bar and on its own. The first test
 * chooses a colour on the effect screen, starts playback through the music service and attaches
 * the bottom bar to a bare activity. It then expects the bar's wave to use that colour and to
 * disappear once the effect switch is off and a now playing refresh broadcast arrives. The second
 * test draws a wave made in code into a real bitmap.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.VisualizerEffect;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingBottomBarFragment;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class MusicVisualizerWaveTest {

    @Test
    public void bottomBarWaveShowsTheEffectChosenInVisualizerEffect() {
        VisualizerEffect screen = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        ColorSeekBar colours = screen.findViewById(R.id.color_effect);
        colours.setColorBarPosition(30);
        // OK is clicked here so the colour at slider position 30 is stored before the bar reads
        // it.
        screen.findViewById(R.id.ok_button).performClick();

        MusicLibrary.installSongs();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.setSongs(QueryBuilder.query("SONGS", null));
        music.playSongAt(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NowPlayingBottomBarFragment bar = new NowPlayingBottomBarFragment();
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        MusicVisualizerWave wave = bar.getView().findViewById(R.id.wave_visua);
        assertEquals(View.VISIBLE, wave.getVisibility());
        // The paint is compared with the slider's own colour, not a fixed value, so the test holds
        // for whatever colour position 30 gives.
        assertEquals(colours.getColor(), wave.paint.getColor());

        shadowOf(Looper.getMainLooper()).idle();
        // the effect switched off: the bar drops the wave on its next refresh
        ((SwitchCompat) screen.findViewById(R.id.switchButton)).setChecked(false);
        // Only the switch changes, with no second OK, so the test expects the switch alone to
        // store the off state; the action string must match the one the bar listens for, and the
        // idle that follows delivers the broadcast.
        activity.sendBroadcast(new Intent("com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wave.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveMadeInCodeDrawsInTheGivenColour() {
        MusicVisualizerWave wave = new MusicVisualizerWave(RuntimeEnvironment.getApplication());
        // White here can only come from setColor, since the view has no attributes; the 300 by 60
        // layout matches the bitmap below.
        wave.setColor(Color.WHITE);
        wave.layout(0, 0, 300, 60);
        Bitmap frame = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes each draw write real pixels, which the bottom-row check
        // needs.
        for (int i = 0; i < 5; i++) { // until new heights are reached
            wave.draw(new Canvas(frame));
        }
        // Only some pixel in the bottom row, y = 59, has to be white, since not every column is
        // expected to reach the bottom.
        assertTrue(IntStream.range(0, 300).anyMatch(x -> frame.getPixel(x, 59) == Color.WHITE));
    }
}
