/*
 * Attaches an Equalizer to the music service's playing session. It does this the first time the
 * screen opens with a session, or when the session has changed, and otherwise reuses the existing
 * one. The band count and level range come from the effect, falling back to 5 bands from -1500 to
 * 1500 when none could be attached. Every slider move updates levels, saves all of them and pushes
 * them to the effect together with the switch state, so the effect and the stored list stay in
 * step.
 */
package com.welvirel.tl.player.edgemusic.equalizer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

/**
 * An on/off switch and one slider per band of the equalizer on the music service's audio session.
 * The switch and the levels are kept in Preferences and set again whenever the screen opens.
 */
public class EqualizerActivity extends AppCompatActivity {

    // Kept after the screen closes: a released or collected Equalizer stops shaping the sound.
    private static Equalizer equalizer;
    /**
     * The session the static equalizer was built on; a different session causes a new one to be
     * made.
     */
    private static int equalizerSession;

    private short bands = 5;
    private short minLevel = -1500;
    private short maxLevel = 1500;
    private short[] levels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setTitle(R.string.equalizer_title);

        Common app = (Common) getApplicationContext();
        // 0 stands for no session here and is used when the music service is not running.
        int session = app.isServiceRunning() ? app.getService().getAudioSessionId() : 0;
        if (session != 0 && (equalizer == null || equalizerSession != session)) {
            // The old effect is released before a new one takes its place on the new session.
            if (equalizer != null)
                equalizer.release();
            try {
                // Priority 0. The constructor throws a RuntimeException when the effect cannot be
                // created on this session, which leaves equalizer null.
                equalizer = new Equalizer(0, session);
                equalizerSession = session;
            } catch (RuntimeException e) {
                equalizer = null;
            }
        }
        // Without an effect the message shows, but the sliders are still built, so levels can
        // still be edited and saved.
        if (session == 0 || equalizer == null)
            findViewById(R.id.equalizer_message).setVisibility(View.VISIBLE);

        if (equalizer != null) {
            bands = equalizer.getNumberOfBands();
            minLevel = equalizer.getBandLevelRange()[0];
            maxLevel = equalizer.getBandLevelRange()[1];
        }
        // Loaded only after bands is final, so the array has exactly one entry per slider.
        levels = loadLevels(bands);

        Switch enabled = findViewById(R.id.equalizer_switch);
        enabled.setChecked(Preferences.getInstance().getBoolean(Preferences.PrefKey.EQUALIZER_ENABLED, false));
        enabled.setOnCheckedChangeListener((button, checked) -> {
            Preferences.getInstance().putBoolean(Preferences.PrefKey.EQUALIZER_ENABLED, checked);
            apply();
        });

        LinearLayout parent = findViewById(R.id.equalizer_bands);
        for (short band = 0; band < bands; band++) {
            TextView label = new TextView(this);
            // getCenterFreq is in milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60 Hz.
            label.setText(equalizer != null ? equalizer.getCenterFreq(band) / 1000 + " Hz" : "Band " + (band + 1));
            parent.addView(label);

            SeekBar seekBar = new SeekBar(this);
            // A SeekBar starts at 0, so the range is shifted. With -1500 to 1500 the bar runs from
            // 0 to 3000, and a level of -300 sits at progress 1200.
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(levels[band] - minLevel);
            final short index = band;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Undoes the shift: progress 1800 becomes 300 millibels.
                    levels[index] = (short) (progress + minLevel);
                    saveLevels();
                    apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            parent.addView(seekBar);
        }
        // Pushes the loaded levels and the switch state once when the screen opens, since the
        // listeners fire only on change.
        apply();
    }

    private void apply() {
        // Levels are still saved when there is no effect, and a later visit that attaches one
        // applies them.
        if (equalizer == null)
            return;
        for (short band = 0; band < bands; band++)
            equalizer.setBandLevel(band, levels[band]);
        // The bands are set before the effect is enabled, so it turns on with the current levels.
        equalizer.setEnabled(Preferences.getInstance().getBoolean(Preferences.PrefKey.EQUALIZER_ENABLED, false));
    }

    /** The levels are stored as one comma separated list of millibels, one per band. */
    private static short[] loadLevels(short bands) {
        short[] result = new short[bands];
        String[] stored = Preferences.getInstance().getString(Preferences.PrefKey.EQUALIZER_LEVELS, "").split(",");
        // An empty preference splits into one empty string, and missing or empty entries stay 0.
        // With "100,,-200" and 5 bands the result is 100, 0, -200, 0, 0.
        for (int i = 0; i < bands && i < stored.length; i++) {
            if (!stored[i].isEmpty())
                result[i] = Short.parseShort(stored[i]);
        }
        return result;
    }

    private void saveLevels() {
        StringBuilder builder = new StringBuilder();
        // Every band is written each time, giving for example 100,0,-200,0,0.
        for (short band = 0; band < bands; band++) {
            if (band > 0)
                builder.append(',');
            builder.append(levels[band]);
        }
        Preferences.getInstance().putString(Preferences.PrefKey.EQUALIZER_LEVELS, builder.toString());
    }
}
