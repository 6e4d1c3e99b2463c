/*
 * Shows an AlertDialog with a single name field. OK passes the trimmed text to createPlaylist and
 * Cancel does nothing. createPlaylist makes the playlist through AlbumArtHelper. It then adds the
 * song ids from the arguments, or, when there are none, opens AddSongToPlayList with the new id as
 * "ID_PLAYLIST" so songs can be picked there.
 */
package com.welvirel.tl.player.edgemusic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.playList.AddSongToPlayList;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;

/**
 * Asks for a name and makes a new playlist. The songs of the "PLAYLIST_IDS" argument go into it;
 * without that argument the song chooser opens for it.
 */
public class PlaylistDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameView = new EditText(getActivity());
        // Android saves view state by id, so the id lets the typed name survive the dialog being
        // recreated.
        nameView.setId(R.id.playlist_name);
        nameView.setHint(R.string.playlist_name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_playlist)
                .setView(nameView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> createPlaylist(nameView.getText().toString().trim()))
                .create();
    }

    private void createPlaylist(String name) {
        // A blank or whitespace-only name, which is empty after trimming, creates nothing and
        // gives no message.
        if (name.isEmpty()) {
            return;
        }
        long playlistId = AlbumArtHelper.createPlaylist(getActivity(), name);
        // A negative id is taken as failure, so no songs are added and the chooser does not open.
        if (playlistId < 0) {
            return;
        }
        // The fragment may be shown without arguments at all. That case is handled like a missing
        // array and opens the chooser.
        long[] songIds = getArguments() == null ? null : getArguments().getLongArray("PLAYLIST_IDS");
        if (songIds != null) {
            AlbumArtHelper.addToPlaylist(getActivity(), songIds, playlistId);
        } else {
            Intent intent = new Intent(getActivity(), AddSongToPlayList.class);
            intent.putExtra("ID_PLAYLIST", playlistId);
            startActivity(intent);
        }
    }
}
