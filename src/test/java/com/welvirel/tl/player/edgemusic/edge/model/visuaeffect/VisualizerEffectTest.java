package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualizerEffectTest {

    @Test
    public void chosenColourIsStoredAndTheEffectCanBeSwitchedOff() {
        VisualizerEffect screen = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ColorSeekBar bar = screen.findViewById(R.id.color_effect);
        bar.setColorBarPosition(30);
        screen.findViewById(R.id.ok_button).performClick();
        // the keys NowPlayingBottomBarFragment reads
        assertEquals(bar.getColor(), ShortcutStore.getInt(screen, "COLOR_EFFECT_INT"));

        screen.effectSwitch.setChecked(false);
        assertEquals("false", ShortcutStore.getString(screen, "EFFECT_ENABLE"));

        VisualizerEffect again = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        assertEquals(30, again.colorPosition);
    }
}
