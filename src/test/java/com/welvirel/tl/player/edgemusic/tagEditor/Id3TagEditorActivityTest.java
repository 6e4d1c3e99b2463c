/*
 * Tests the tag editor in two ways. Edited title and artist must be saved into the audio file with
 * the album kept, and the activity must end with RESULT_OK. The folder-grant dialog must survive
 * recreation of the activity, and its positive button must ask for a document tree.
 */
package com.welvirel.tl.player.edgemusic.tagEditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.dialogs.GrantPermissionDialog;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Id3TagEditorActivityTest {

    @Test
    public void savedTagsAreInTheFile() throws Exception {
        // The asserts expect 1.wav in this folder to be tagged "Morning Tide" on the album
        // "Coastline".
        File folder = MusicLibrary.makeFolder(Files.createTempDirectory("music").toFile());
        MusicLibrary.install(folder);
        File song = new File(folder, "1.wav");
        Id3TagEditorActivity activity = Robolectric.buildActivity(Id3TagEditorActivity.class,
                new Intent().putExtra("SONG_PATH", song.getPath()).putExtra("ALBUM_ID", 1L)).setup().get();
        assertEquals("Morning Tide", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_title)).setText("Evening Tide");
        ((EditText) activity.findViewById(R.id.edit_artist)).setText("Ana Reyes Trio");
        activity.findViewById(R.id.save_tags).performClick();
        Tag tag = AudioFileIO.read(song).getTag();
        assertEquals("Evening Tide", tag.getFirst(FieldKey.TITLE));
        assertEquals("Ana Reyes Trio", tag.getFirst(FieldKey.ARTIST));
        // The album was not edited, so this checks that saving keeps fields the user left alone.
        assertEquals("Coastline", tag.getFirst(FieldKey.ALBUM));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void folderGrantDialogOutlivesRecreation() throws Exception {
        File folder = MusicLibrary.makeFolder(Files.createTempDirectory("music").toFile());
        MusicLibrary.install(folder);
        ActivityController<Id3TagEditorActivity> controller = Robolectric.buildActivity(Id3TagEditorActivity.class,
                new Intent().putExtra("SONG_PATH", new File(folder, "1.wav").getPath())).setup();
        new GrantPermissionDialog(controller.get()).show(controller.get().getSupportFragmentManager(), "GRANT_PERMISSION");
        // Recreation replaces the activity, so the dialog is found again by its tag through the
        // new activity's fragment manager.
        controller.recreate();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("GRANT_PERMISSION")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's button must start ACTION_OPEN_DOCUMENT_TREE for a result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
    }
}
