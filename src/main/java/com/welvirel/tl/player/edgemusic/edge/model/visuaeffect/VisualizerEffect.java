/*
 * Lets the user pick a colour for the wave visualizer and turn the effect on or off. Each change
 * on the ColorSeekBar goes through updateColor, which recolours the MusicVisualizerWave preview
 * and keeps position, alpha and colour in fields. The OK button writes those three fields to
 * ShortcutStore under the COLOR_EFFECT_* keys and shows a note. The switch in the options menu
 * stores EFFECT_ENABLE as "true" or "false", and turning it on also saves the current colour.
 * onCreate sets the seek bar from the stored values.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave.MusicVisualizerWave;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;

public class VisualizerEffect extends AppCompatActivity implements View.OnClickListener {


    ColorSeekBar colorSeekBar;
    /**
     * These start at 0 and change only through updateColor.
     */
    int colorValue;
    int colorAlpha;
    int colorPosition;
    MusicVisualizerWave visualizerWave;
    TextView okButton;
    private Toolbar toolbar;

    SwitchCompat effectSwitch;

    /**
     * The fields are assigned only after setColor returns, so if it throws, the previous selection
     * is kept and later saved.
     */
    private void updateColor(int position, int alpha, int color) {
        try {
            visualizerWave.setColor(color);
            colorPosition = position;
            colorAlpha = alpha;
            colorValue = color;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * If the stored colour equals -1993, both bars go to 50. Otherwise the saved colour and alpha
     * positions are restored.
     */
    private void restoreSliderPositions() {
        if(ShortcutStore.getInt(this, "COLOR_EFFECT_INT") != -1993) {
            colorSeekBar.setColorBarPosition(ShortcutStore.getInt(this, "COLOR_EFFECT_POS"));
            colorSeekBar.setAlphaBarPosition(ShortcutStore.getInt(this, "COLOR_EFFECT_ALPHA"));
        } else {
            colorSeekBar.setColorBarPosition(50);
            colorSeekBar.setAlphaBarPosition(50);
        }
    }

    /**
     * The dialog has only a message and no buttons. Any failure is printed, not thrown.
     */
    public void showNoteDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.effect_note);
            dialog.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ok_button) {
            // This stores the same three keys as turning the switch on, so both paths leave
            // matching values.
            ShortcutStore.putInt(getApplicationContext(), "COLOR_EFFECT_INT", colorValue);
            ShortcutStore.putInt(getApplicationContext(), "COLOR_EFFECT_POS", colorPosition);
            ShortcutStore.putInt(getApplicationContext(), "COLOR_EFFECT_ALPHA", colorAlpha);
            showNoteDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visualizer_effect);
        Window window = VisualizerEffect.this.getWindow();
        // Hides the status bar while this screen is open.
        window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(this.toolbar);
            setSupportActionBar(this.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Visualizer effect");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The toolbar's up arrow acts the same as the back key.
        toolbar.setNavigationOnClickListener(view -> VisualizerEffect.this.onNavigationClick(view));

        okButton = (TextView) findViewById(R.id.ok_button);

        visualizerWave = (MusicVisualizerWave) findViewById(R.id.wave_preview);
        visualizerWave.show();
        colorSeekBar = (ColorSeekBar) findViewById(R.id.color_effect);
        colorSeekBar.setOnColorChangeListener((position, alpha, color) -> {
            updateColor(position, alpha, color);
        });

        // This runs after the listener is attached, so any change callback the bar raises while
        // restoring reaches updateColor.
        restoreSliderPositions();

        okButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.switch_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.myswitch);

        View actionView = menuItem.getActionView();

        // The switch lives in the menu item's action view, so it exists only once the menu has
        // been created.
        effectSwitch = (SwitchCompat) actionView
                .findViewById(R.id.switchButton);

        // Any stored value other than "false", ignoring case, turns the switch on.
        if (!ShortcutStore.getString(this, "EFFECT_ENABLE").equalsIgnoreCase("false")) {
            effectSwitch.setChecked(true);
        } else {
            effectSwitch.setChecked(false);
        }


        // The listener is attached after setChecked, so setting the initial state writes nothing
        // to the store.
        effectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Turning the switch on also saves the current colour fields. Turning it off
                // leaves the stored colour as it was.
                if(isChecked){
                    ShortcutStore.putString(VisualizerEffect.this.getApplicationContext(), "EFFECT_ENABLE", "true");
                    ShortcutStore.putInt(getApplicationContext(), "COLOR_EFFECT_INT", colorValue);
                    ShortcutStore.putInt(getApplicationContext(), "COLOR_EFFECT_POS", colorPosition);
                    ShortcutStore.putInt(getApplicationContext(), "COLOR_EFFECT_ALPHA", colorAlpha);
                } else {
                    ShortcutStore.putString(VisualizerEffect.this.getApplicationContext(), "EFFECT_ENABLE", "false");
                }

            }

        });

        // Returning true makes the menu, and with it the switch, appear.
        return true;
    }
}
