/*
 * Explains that setting a ringtone needs the permission to change system settings. OK opens the
 * system screen that grants this app that permission; Cancel only dismisses.
 */
package com.welvirel.tl.player.edgemusic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.welvirel.tl.player.edgemusic.R;

public class WriteSettingsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.set_ringtone);
        builder.setMessage(R.string.write_settings_desc);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> openWriteSettings(dialog,which));

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog,which));

        return builder.create();
    }

    private void dismissDialog(DialogInterface dialog, int which){
        dismiss();
    }

    private void openWriteSettings(DialogInterface dialog, int which){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The "package:" URI with this app's package name opens the settings page for this app
        // alone.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        // Started without asking for a result, so this dialog never learns whether the permission
        // was granted.
        getActivity().startActivity(intent);
        dismiss();
    }

}
