/*
 * Explains in a custom layout why folder access is needed, then lets the user open the system
 * folder picker. Yes starts ACTION_OPEN_DOCUMENT_TREE with request code 29, from the given
 * fragment if there is one and from the hosting activity otherwise, so the picked tree comes back
 * to that caller's result handler. No dismisses, and also closes the screen when the host is the
 * tag editor.
 */
package com.welvirel.tl.player.edgemusic.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.tagEditor.Id3TagEditorActivity;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;

public class GrantPermissionDialog extends DialogFragment {

    /**
     * Set only by the Activity constructor; the permission request itself is started through
     * getActivity().
     */
    private Activity activity;
    /**
     * When not null, this fragment starts the picker and so receives the result instead of the
     * activity.
     */
    private Fragment fragment;


    /**
     * Only one of activity and fragment is ever set; the other stays null. The framework uses the
     * empty constructor when it recreates the dialog, and then the result goes to the activity.
     */
    public GrantPermissionDialog() {
    }

    public GrantPermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public GrantPermissionDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ask_for_permission_dailog, null);

        TextView line1 = view.findViewById(R.id.text_line_number_1);
        TextView line2 = view.findViewById(R.id.text_line_number_2);

        TextView line3 = view.findViewById(R.id.text_line_number_3);
        TextView line4 = view.findViewById(R.id.text_line_number_4);
        TextView line5 = view.findViewById(R.id.text_line_number_5);
        TextView line6 = view.findViewById(R.id.text_line_number_6);
        TextView line7 = view.findViewById(R.id.text_line_number_7);

        line1.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));
        line2.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Bold-Font"));
        line3.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));
        line4.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));
        line5.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));
        line6.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Bold-Font"));
        line7.setTypeface(FontLoader.getTypeface(getActivity().getApplicationContext(), "Futura-Condensed-Font"));

        // The inflated view is the body of the dialog, in place of a plain message.
        builder.setView(view);
        builder.setTitle(R.string.grant_permission);

        builder.setNegativeButton(R.string.no, (dialog, which) -> dismissAndFinish(dialog,which));

        builder.setPositiveButton(R.string.yes, (dialog, which) -> requestTreePermission(dialog,which));

        return builder.create();
    }

    private void requestTreePermission(DialogInterface dialog, int which){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // With no fragment, the hosting activity asks. The receiving result handler must check for
        // request code 29.
        if (fragment == null)
            getActivity().startActivityForResult(intent, 29);
        else
            fragment.startActivityForResult(intent, 29);
        // Dismissed only after the picker is started, so the request goes out while the dialog is
        // still attached.
        dialog.dismiss();
    }

    private void dismissAndFinish(DialogInterface dialog, int which){
        dialog.dismiss();
        // Declining also finishes getActivity() when it is an Id3TagEditorActivity. Anywhere else it only
        // dismisses.
        if (getActivity() instanceof Id3TagEditorActivity) {
            getActivity().finish();
        }
    }
}
