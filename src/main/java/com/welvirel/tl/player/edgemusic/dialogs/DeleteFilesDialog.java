package com.welvirel.tl.player.edgemusic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.listeners.SongDeletedListener;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.tasks.DeleteFilesTask;

import java.io.File;
import java.util.ArrayList;

/**
 * setFiles and setListener must be called before the dialog is built. A null file list throws while
 * the message is built.
 */
public class DeleteFilesDialog extends DialogFragment {

    private ArrayList<Song> files;
    private SongDeletedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.delete);

        StringBuilder songs = new StringBuilder();
        songs.append(getString(R.string.these_files_will_be_deleted_permanently) + "\n \n");

        // Only the last path segment of each song is listed, one per line. An empty list shows
        // just the warning.
        for(int i=0; i<files.size(); i++){
            songs.append(new File(files.get(i).path).getName() + ".\n");
        }

        builder.setMessage(songs);

        builder.setNegativeButton(R.string.no, (dialog, which) -> dismissDialog(dialog,which));

        builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteFiles(dialog,which));

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // The kept instance's old dialog is closed with the old activity; its dismiss message would
        // remove the fragment too.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void dismissDialog(DialogInterface dialog, int which){
        dismiss();
    }

    private void deleteFiles(DialogInterface dialog, int which){
        // The dialog is dismissed before deletion starts. An error while starting DeleteFilesTask
        // is only printed, so the user gets no message.
        dismissDialog(dialog,which);
        try {
            DeleteFilesTask deleteFilesTask = new DeleteFilesTask(getActivity());
            deleteFilesTask.setListener(listener);
            deleteFilesTask.execute(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(SongDeletedListener listener){
        this.listener = listener;
    }

    public void setFiles(ArrayList<Song> files){
        this.files = files;
        // The songs are not kept in the saved state, so the dialog keeps its instance when its
        // activity is recreated.
        setRetainInstance(true);
    }
}
