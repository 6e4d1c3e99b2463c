package com.welvirel.tl.player.edgemusic.tagEditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Id3TagEditorActivityTest {

    @Test
    public void savedTagsAreInTheFile() throws Exception {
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
        assertEquals("Coastline", tag.getFirst(FieldKey.ALBUM));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
