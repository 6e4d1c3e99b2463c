/*
 * Checks the visualizer effect screen and the two bar visualizers under Robolectric. One test
 * moves the colour slider, confirms with OK and expects a second screen to read the same position
 * back, so the choice has to outlive the first activity. The other draws both bar views into a
 * real bitmap.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.bar.MusicVisualizer;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.bar.MusicVisualizerCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class VisualizerEffectTest {

    @Test
    public void chosenColourIsShownAgain() {
        VisualizerEffect screen = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        // Runs whatever setup posted to the main thread before the slider is touched.
        shadowOf(Looper.getMainLooper()).idle();
        ColorSeekBar bar = screen.findViewById(R.id.color_effect);
        bar.setColorBarPosition(30);
        screen.findViewById(R.id.ok_button).performClick();

        VisualizerEffect again = Robolectric.buildActivity(VisualizerEffect.class).setup().get();
        // The second activity gets no state handed over, so position 30 is expected to come from
        // what OK stored.
        assertEquals(30, again.colorPosition);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barsMadeInCodeDrawInTheGivenColour() {
        // Both views are made from a context alone, with no layout attributes, so the red is
        // expected to come from setColor; they are laid out by hand because no parent measures
        // them.
        MusicVisualizer bars = new MusicVisualizer(RuntimeEnvironment.getApplication());
        MusicVisualizerCustom custom = new MusicVisualizerCustom(RuntimeEnvironment.getApplication());
        bars.setColor(Color.RED);
        custom.setColor(Color.RED);
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        custom.layout(0, 0, 200, 100);
        custom.draw(new Canvas(frame));
        bars.layout(0, 0, 200, 100);
        bars.draw(new Canvas(frame));
        // Both views draw onto the same 200 by 100 bitmap and both are red, so (60, 99) in the
        // bottom row has to be red whichever view painted there last.
        assertEquals(Color.RED, frame.getPixel(60, 99)); // the first bar reaches the bottom
    }
}
