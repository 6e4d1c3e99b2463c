/*
 * Lets the user pick one of three repeat types, a repeat count and, for the third type, an A–B
 * range within the current track, then hands the choice to the music service. onCreateDialog
 * builds the view and replaces a placeholder SeekBar with a RangeSeekBar that spans the track's
 * duration in milliseconds. When the saved REPEAT_MODE is 3, it seeds that range from the service.
 * onRangeChanged keeps rangeMinMs, rangeMaxMs and the two time labels in step, and onClick makes
 * the three rows act as a single choice. onRepeatConfirmed writes the count, NEED_COUNT and the
 * mode to Preferences, gives the range to the service for mode 3, starts MusicService with
 * ACTION_REPEAT and asks NowPlayingActivity to refresh its indicator.
 */
package com.welvirel.tl.player.edgemusic.DialogWelvirel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.RangeSeekBar;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;
import com.welvirel.tl.player.edgemusic.services.MusicService;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

public class CustomRepeatDialog extends DialogFragment implements View.OnClickListener {

    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Track length in milliseconds, read from the service's media player while the dialog is
     * built; it is the upper bound of the range bar and the default B point.
     */
    private int durationMs;
    /**
     * Only there to lend its layout params and its slot to the RangeSeekBar; onCreateDialog
     * removes it from its parent.
     */
    private SeekBar repeatRangeSeekBarPlaceholder;
    private ViewGroup rangeContainer;
    private RangeSeekBar<Integer> rangeSeekBar;
    private Common app;
    /**
     * A and B points in milliseconds; seeded in onCreateDialog, moved by onRangeChanged and handed
     * to setRepeatRange only when mode 3 is confirmed.
     */
    private int rangeMinMs;
    private int rangeMaxMs;
    private EditText repeatCountInput;
    private RadioButton radioRepeatOne;
    private RadioButton radioRepeatAll;
    private RadioButton radioRepeatAb;
    private RelativeLayout repeatOneLayout;
    private RelativeLayout repeatAllLayout;
    private RelativeLayout repeatAbLayout;
    private RelativeLayout abSeekBarLayout;

    /**
     * Range bar listener that stores both ends before reformatting the labels, so a confirm uses
     * whatever range was dragged last. The bar argument is not read.
     */
    private void onRangeChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        rangeMinMs = minValue;
        rangeMaxMs = maxValue;
        startTimeText.setText(AlbumArtHelper.formatDuration(minValue));
        endTimeText.setText(AlbumArtHelper.formatDuration(maxValue));
    }

    /**
     * Negative button handler; it closes the dialog without writing any preference.
     */
    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }


    /**
     * Needs both a type and a count above zero, or a toast explains what is missing.
     */
    private void onRepeatConfirmed(DialogInterface dialog, int whichButton) {
        // onClick keeps at most one radio checked, so the if-chain further down picks exactly one
        // mode.
        if (radioRepeatAb.isChecked() || radioRepeatAll.isChecked() || radioRepeatOne.isChecked()) {
            // An empty string and "0" are rejected here, and any other count below one after parsing.
            if (!repeatCountInput.getText().toString().equalsIgnoreCase("")
                    && (!repeatCountInput.getText().toString().equalsIgnoreCase("0"))) {
                int count;
                try {
                    // "00" passes the string checks above, parses to 0 and is refused below; "-3"
                    // parses and is refused the same way; text beyond int range throws and lands
                    // in the catch.
                    count = Integer.valueOf(repeatCountInput.getText().toString());
                } catch (NumberFormatException e) {
                    Log.d("LOG_AHIHI", e.getMessage());
                    // a count that does not parse is refused as zero is, below
                    count = 0;
                }
                if (count < 1) {
                    Toast.makeText(getContext(), "Please set repeat time !", Toast.LENGTH_LONG).show();
                    return;
                }
                // The count and NEED_COUNT are stored for every mode, before the mode itself.
                Preferences.getInstance().putInt(Preferences.PrefKey.REPEAT_COUNT, count);
                Preferences.getInstance().putBoolean(Preferences.PrefKey.NEED_COUNT, true);
                if (radioRepeatOne.isChecked()) {
                    // Mode values written: 2 for the one row, 1 for the all row, 3 for the A–B
                    // row; 3 is also the value onCreateDialog checks to restore a saved range.
                    Preferences.getInstance().putInt(Preferences.PrefKey.REPEAT_MODE, 2);
                } else if (radioRepeatAll.isChecked()) {
                    Preferences.getInstance().putInt(Preferences.PrefKey.REPEAT_MODE, 1);
                } else if (radioRepeatAb.isChecked()) {
                    Preferences.getInstance().putInt(Preferences.PrefKey.REPEAT_MODE, 3);
                    // Only mode 3 changes the service's range; the other modes leave whatever
                    // range it already held.
                    app.getService().setRepeatRange(rangeMinMs, rangeMaxMs);
                }

                // The intent carries no extras, so the new settings reach the service only through
                // Preferences and, for mode 3, through the setRepeatRange call above.
                Intent intent = new Intent(getContext(), MusicService.class);
                intent.setAction("ACTION_REPEAT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startService(intent);
                ((NowPlayingActivity) getActivity()).updateRepeatIndicator();
                dismiss();
            } else {
                Toast.makeText(getContext(), "Please set repeat time !", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getContext(), "Please choose repeat type !", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application object must be Common, and its service must be available before the
        // dialog is built, since it supplies the duration, the saved range and setRepeatRange.
        app = (Common) getActivity().getApplicationContext();
        android.support.v7.app.AlertDialog.Builder builder;
        builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Custom Repeat");
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_custom_repeat, null);
        repeatRangeSeekBarPlaceholder = (SeekBar) layout.findViewById(R.id.repeat_song_range_placeholder_seekbar);
        repeatOneLayout = (RelativeLayout) layout.findViewById(R.id.rp_one_layout);
        repeatAllLayout = (RelativeLayout) layout.findViewById(R.id.rp_all_layout);
        repeatAbLayout = (RelativeLayout) layout.findViewById(R.id.rp_ab_layout);
        abSeekBarLayout = (RelativeLayout) layout.findViewById(R.id.ab_seekbar);

        // Whole rows take the clicks, and onClick sets the three radio buttons by hand for each
        // row.
        repeatOneLayout.setOnClickListener(this);
        repeatAllLayout.setOnClickListener(this);
        repeatAbLayout.setOnClickListener(this);
        radioRepeatOne = (RadioButton) layout.findViewById(R.id.radio_rp_one);
        radioRepeatAll = (RadioButton) layout.findViewById(R.id.radio_rp_all);
        radioRepeatAb = (RadioButton) layout.findViewById(R.id.radio_rp_ab);
        repeatCountInput = layout.findViewById(R.id.number_time_repeat);
        startTimeText = (TextView) layout.findViewById(R.id.repeat_song_range_A_time);
        endTimeText = (TextView) layout.findViewById(R.id.repeat_song_range_B_time);

        //Set up the custom seek bar
        RelativeLayout.LayoutParams rangeSeekBarParams = (RelativeLayout.LayoutParams) repeatRangeSeekBarPlaceholder.getLayoutParams();
        rangeContainer = (ViewGroup) repeatRangeSeekBarPlaceholder.getParent();
        rangeContainer.removeView(repeatRangeSeekBarPlaceholder);
        startTimeText.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));
        endTimeText.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));
        // getDuration is in milliseconds; for a 200000 ms track the bar runs from 0 to 200000.
        durationMs = app.getService().getMediaPlayer().getDuration();
        rangeSeekBar = new RangeSeekBar<Integer>(0, durationMs, getActivity().getApplicationContext());
        rangeSeekBar.setLayoutParams(rangeSeekBarParams);
        rangeContainer.addView(rangeSeekBar);
        // REPEAT_MODE reads 0 when unset; only 3 reuses the service's stored start and end, so,
        // for example, 30000 and 90000 select that span instead of the whole track.
        if (Preferences.getInstance().getInt(Preferences.PrefKey.REPEAT_MODE, 0) == 3) {
            startTimeText.setText(AlbumArtHelper.formatDuration(app.getService().getRepeatStart()));
            endTimeText.setText(AlbumArtHelper.formatDuration(app.getService().getRepeatEnd()));
            rangeMinMs = app.getService().getRepeatStart();
            rangeMaxMs = app.getService().getRepeatEnd();
            rangeSeekBar.setSelectedMinValue(rangeMinMs);
            rangeSeekBar.setSelectedMaxValue(rangeMaxMs);
        } else {
            startTimeText.setText("0:00");
            endTimeText.setText(AlbumArtHelper.formatDuration(durationMs));
            rangeMinMs = 0;
            rangeMaxMs = durationMs;
        }

        // From here on every drag updates the fields through onRangeChanged.
        rangeSeekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);

        startTimeText.setText(AlbumArtHelper.formatDuration(rangeMinMs));
        endTimeText.setText(AlbumArtHelper.formatDuration(rangeMaxMs));

        // Add action buttons
        builder.setView(layout);
        // Repeat runs the checks in onRepeatConfirmed; Cancel only dismisses.
        builder.setPositiveButton(R.string.repeat, (dialog, id) -> CustomRepeatDialog.this.onRepeatConfirmed(dialog, id));
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dismissDialog(dialog, id));
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onClick(View v) {
        // Each row checks its own radio and clears the other two; the A–B row also shows the range
        // bar, while the other rows remove it with GONE. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.rp_one_layout:
                radioRepeatOne.setChecked(true);
                radioRepeatAll.setChecked(false);
                radioRepeatAb.setChecked(false);
                abSeekBarLayout.setVisibility(View.GONE);
                break;
            case R.id.rp_all_layout:
                radioRepeatOne.setChecked(false);
                radioRepeatAll.setChecked(true);
                radioRepeatAb.setChecked(false);
                abSeekBarLayout.setVisibility(View.GONE);
                break;
            case R.id.rp_ab_layout:
                radioRepeatOne.setChecked(false);
                radioRepeatAll.setChecked(false);
                radioRepeatAb.setChecked(true);
                abSeekBarLayout.setVisibility(View.VISIBLE);
                break;


        }

    }
}
