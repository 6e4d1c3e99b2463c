package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualizerEffectTest {

    @Test
    public void chosenColourIsShownAgain() {
        VisualizerEffect screen = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ColorSeekBar bar = screen.findViewById(R.id.color_effect);
        bar.setColorBarPosition(30);
        screen.findViewById(R.id.ok_button).performClick();

        VisualizerEffect again = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        assertEquals(30, again.colorPosition);
    }
}
