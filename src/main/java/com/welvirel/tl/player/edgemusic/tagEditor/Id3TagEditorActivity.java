/*
 * Loads the current title, artist and album from the file named by the SONG_PATH extra into three
 * text fields, and on the save button writes the edited values back through jaudiotagger. The file
 * is read twice: once in onCreate to fill the fields and again in saveTags, so a save always
 * starts from the file as it is on disk. After a good write it updates the media library's title
 * row and asks for a rescan before closing. onActivityResult keeps a read and write grant that
 * comes back under request code 29.
 */
package com.welvirel.tl.player.edgemusic.tagEditor;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.dialogs.GrantPermissionDialog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Edits the title, artist and album tags of the song file in "SONG_PATH" and writes them into the
 * file. Returns RESULT_OK once saved.
 */
public class Id3TagEditorActivity extends AppCompatActivity {

    private String path;
    private EditText titleText;
    private EditText artistText;
    private EditText albumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_editor);
        path = getIntent().getStringExtra("SONG_PATH");
        titleText = findViewById(R.id.edit_title);
        artistText = findViewById(R.id.edit_artist);
        albumText = findViewById(R.id.edit_album);
        findViewById(R.id.save_tags).setOnClickListener(v -> saveTags());
        try {
            // getTagOrCreateAndSetDefault gives a new tag for an untagged file, so the fields can
            // still be filled. A read failure only logs and leaves the fields as they are.
            Tag tag = AudioFileIO.read(new File(path)).getTagOrCreateAndSetDefault();
            titleText.setText(tag.getFirst(FieldKey.TITLE));
            artistText.setText(tag.getFirst(FieldKey.ARTIST));
            albumText.setText(tag.getFirst(FieldKey.ALBUM));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a file in a folder the app cannot write needs a granted folder first
        if (!new File(path).getParentFile().canWrite()) {
            new GrantPermissionDialog(this).show(getSupportFragmentManager(), "GRANT_PERMISSION");
        }
    }

    private void saveTags() {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, titleText.getText().toString());
            tag.setField(FieldKey.ARTIST, artistText.getText().toString());
            tag.setField(FieldKey.ALBUM, albumText.getText().toString());
            audioFile.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.tags_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        // the media library shows the new title at once; a scan reads the rest of the file again
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, titleText.getText().toString());
        // The row is matched by its file path in the DATA column, so no matching row means nothing
        // is updated.
        getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path});
        // scanFile runs asynchronously, so artist and album in the library may refresh after the
        // activity has closed.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Taking the returned grant as persistable keeps read and write access after the app
        // restarts.
        if (requestCode == 29 && resultCode == RESULT_OK) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
