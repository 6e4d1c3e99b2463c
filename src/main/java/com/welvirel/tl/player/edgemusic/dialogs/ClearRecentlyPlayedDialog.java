/*
 * Asks the user to confirm, then empties the recently played list. OK deletes every row of
 * RecentlyPlayedTable through the app's database helper, shows a toast and dismisses; Cancel only
 * dismisses.
 */
package com.welvirel.tl.player.edgemusic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;

public class ClearRecentlyPlayedDialog extends DialogFragment {

    private Common app;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Kept in a field because clearRecentlyPlayed runs later, from the button callback, and
        // needs the database helper.
        app = (Common) getActivity().getApplicationContext();

        builder.setTitle(R.string.clear_recently_played);
        builder.setMessage(R.string.clear_recently_played_long);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog,which));

        builder.setPositiveButton(R.string.ok, (dialog, which) -> clearRecentlyPlayed(dialog,which));

        return builder.create();
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    private void clearRecentlyPlayed(DialogInterface dialog, int which){
        SQLiteDatabase database = app.getDatabaseHelper().getWritableDatabase();
        // A null where clause with null arguments deletes every row, but the table itself remains.
        database.delete("RecentlyPlayedTable", null, null);
        // The toast comes before the dismiss, so it shows even while the dialog closes.
        Toast.makeText(getActivity(), R.string.recently_played_cleared, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
