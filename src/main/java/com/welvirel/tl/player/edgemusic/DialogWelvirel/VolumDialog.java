/*
 * Shows a pop-up panel whose seek bar drives the music stream volume. initViews reads the stream's
 * current and maximum volume, sizes the bar to them and only then attaches the listener, so each
 * later progress change is written back through AudioManager with no flags. The OK button hides
 * the panel with INVISIBLE, or is removed with GONE when the boolean constructor passes false.
 * Taps on the root and hide() use GONE.
 */
package com.welvirel.tl.player.edgemusic.DialogWelvirel;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;

public class VolumDialog extends RelativeLayout implements SeekBar.OnSeekBarChangeListener  {
    View rootView;
    AudioManager audioManager;
    /**
     * Stays true for three of the constructors; the field initializer runs before the constructor
     * body, so the boolean constructor overrides it in time for initViews.
     */
    boolean showOkButton = true;
    public VolumDialog(Context context) {
        super(context);
        initViews();
    }

    public VolumDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VolumDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    public VolumDialog(Context context, boolean showOkButton) {
        super(context);
        // Must be assigned before initViews, which reads it to hide the button.
        this.showOkButton = showOkButton;
        initViews();
    }

    private void initViews() {
        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        rootView = inflate(getContext(), R.layout.sv_volume_dialog,this);

        SeekBar volumeSeekbar = rootView.findViewById(R.id.volume_seekbar_sv);
        TextView btnOk = rootView.findViewById(R.id.text_ok_volum);
        if (! showOkButton) btnOk.setVisibility(GONE);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(INVISIBLE);
            }
        });
        volumeSeekbar.setMax(maxVolume);
        volumeSeekbar.setProgress(currentVolume);
        // The listener is attached last, so setting the initial progress does not write the volume
        // back.
        volumeSeekbar.setOnSeekBarChangeListener(this);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(GONE);
            }
        });

    }

    public void show(){
        rootView.setVisibility(VISIBLE);
    }
    public void hide(){
        rootView.setVisibility(GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a progress set from code also changes the volume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
