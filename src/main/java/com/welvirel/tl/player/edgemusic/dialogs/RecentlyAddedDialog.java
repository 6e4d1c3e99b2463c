/*
 * Lets the user pick, with a slider, how many weeks count as recently added. The slider index is
 * the week count minus one, and each slide updates the weeks field and the dialog message. OK
 * writes the weeks field to preferences under RECENTLY_ADDED_WEEKS; Cancel leaves the stored value
 * as it was.
 */
package com.welvirel.tl.player.edgemusic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.github.channguyen.rsv.RangeSliderView;
import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

public class RecentlyAddedDialog extends DialogFragment {

    private RangeSliderView slider;
    /**
     * The week count that OK will save. It is loaded from preferences and then changed by each
     * slide.
     */
    private int weeks;
    private Common app;
    /**
     * Kept so that slideListener can change the message after the dialog is shown.
     */
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_recentlyadded, null);
        slider = view.findViewById(R.id.rsv_small);

        app = (Common) getActivity().getApplicationContext();

        builder.setTitle(R.string.recently_added_desc);

        // start from the saved value so that confirming without sliding keeps it
        weeks = Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1);

        // A stored value of 3 sets index 2. A stored 0 would give index -1, so it is set to index
        // 0 as it stands.
        if (Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1) != 0)
            slider.setInitialIndex(Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1) - 1);
        else
            slider.setInitialIndex(Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1));
        // Chooses the singular label only for exactly 1. For example, a stored 4 shows "4 Weeks".
        if (weeks == 1)
            builder.setMessage(Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1) + " Week");
        else
            builder.setMessage(Preferences.getInstance().getInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, 1) + " Weeks");
        // slideListener is a field set up when the fragment is built, so it already exists here.
        slider.setOnSlideListener(slideListener);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> saveWeeks(dialog,which));

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog,which));

        builder.setView(view);
        dialog = builder.create();

        return dialog;
    }

    private void dismissDialog(DialogInterface dialog, int which){
        dismiss();
    }

    private void saveWeeks(DialogInterface dialog, int which){
        Preferences.getInstance().putInt(Preferences.PrefKey.RECENTLY_ADDED_WEEKS, weeks);
        dismiss();
    }

    /**
     * Sliding to index 4 sets weeks to 5 and the message to "5 Weeks". Index 0 gives "1 Week", so
     * a slide can never produce 0 weeks.
     */
    final RangeSliderView.OnSlideListener slideListener = new RangeSliderView.OnSlideListener() {
        @Override
        public void onSlide(int index) {
            weeks = index + 1;
            if (weeks == 1)
                dialog.setMessage(weeks + " Week");
            else
                dialog.setMessage(weeks + " Weeks");
        }
    };
}
