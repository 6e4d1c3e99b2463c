/*
 * Checks that the equalizer screen applies a band level to the music service's audio session and
 * shows the saved state again when reopened. A custom shadow gives the equalizer a level range of
 * -1500..1500 millibels, so slider positions map to levels other than zero. firstBand finds the
 * slider that the test moves and reads back.
 */
package com.welvirel.tl.player.edgemusic.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerActivityTest.RangedEqualizer.class)
public class EqualizerActivityTest {

    /** Robolectric's equalizer has a level range of 0..0; a device's is about -15..15 dB. */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter id is written in native byte order and rewound, because
            // ByteBuffer.equals compares only the remaining bytes; without the rewind there would
            // be none left to compare.
            ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_LEVEL_RANGE);
            // For the level-range query the reply holds the minimum and then the maximum as two
            // shorts, rewound so the reader starts at the first.
            if (parameter.equals(range.rewind()))
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                        .putShort((short) -1500).putShort((short) 1500).rewind());
            // Every other parameter keeps the stock shadow's answer.
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    public void levelIsAppliedToTheSessionAndShownAgain() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        ((Switch) screen.findViewById(R.id.equalizer_switch)).setChecked(true);
        // The expected level follows if progress counts from the range minimum: 2500 + (-1500) =
        // 1000 millibels, the +10 dB checked below.
        firstBand(screen).setProgress(2500); // band 0 to +10 dB

        // The equalizer and the session it attached to are private static fields, read by
        // reflection; being static, they persist across activity instances.
        Equalizer equalizer = ReflectionHelpers.getStaticField(EqualizerActivity.class, "equalizer");
        // (the shadow does not record the session under SDK 35; the activity keeps the one it attached to)
        assertEquals(service.getAudioSessionId(), (int) ReflectionHelpers.getStaticField(EqualizerActivity.class, "equalizerSession"));
        assertTrue(equalizer.getEnabled());
        assertEquals(1000, equalizer.getBandLevel((short) 0));

        // The first screen is finished before a second one is built, so the switch state and
        // progress 2500 have to come from what was stored.
        screen.finish();
        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.equalizer_switch)).isChecked());
        assertEquals(2500, firstBand(again).getProgress());
    }

    /**
     * Returns the first SeekBar among the band container's direct children, skipping any other
     * views, and fails with an AssertionError when there is none.
     */
    private static SeekBar firstBand(EqualizerActivity screen) {
        LinearLayout bands = screen.findViewById(R.id.equalizer_bands);
        for (int i = 0; i < bands.getChildCount(); i++)
            if (bands.getChildAt(i) instanceof SeekBar)
                return (SeekBar) bands.getChildAt(i);
        throw new AssertionError("no band slider");
    }
}
