/*
 * Browses external storage from its root, showing one folder at a time. show(folder) is the only
 * place the open folder changes. It lists the visible subfolders from the file system and picks
 * the library songs whose parent is that folder. It then sorts both lists, updates the path label
 * and redraws the adapter. The adapter shows folders first and songs after them in one list. The
 * current field outlives the view, so onCreateView reopens the last folder.
 */
package com.welvirel.tl.player.edgemusic.directory;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The folders page: the folders and audio files of the storage, from its root down. A folder
 * opens; an audio file plays with the folder's songs as the queue.
 */
public class DirectoryFragment extends Fragment {

    private File root;
    private File current;
    private TextView pathView;
    /**
     * Shared with the adapter and cleared and refilled in place by show, so the adapter always
     * reads the open folder.
     */
    private final ArrayList<File> folders = new ArrayList<>();
    private final ArrayList<Song> songs = new ArrayList<>();
    private final RecyclerView.Adapter<EntryHolder> adapter = new RecyclerView.Adapter<EntryHolder>() {
        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_item_song_page_sv, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            // Positions below the folder count are folders, and the rest index songs. For example,
            // with 3 folders and 5 songs, position 4 is songs[1].
            if (position < folders.size()) {
                holder.titleView.setText(folders.get(position).getName());
                holder.subtitleView.setText(R.string.folder);
                holder.durationView.setText("");
            } else {
                Song song = songs.get(position - folders.size());
                holder.titleView.setText(new File(song.path).getName());
                holder.subtitleView.setText(song.artist);
                // formatDuration is passed the song's duration divided by 1000.
                holder.durationView.setText(MusicUtils.formatDuration(getContext(), song.duration / 1000));
            }
        }

        @Override
        public int getItemCount() {
            return folders.size() + songs.size();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_directory, container, false);
        pathView = rootView.findViewById(R.id.directory_path);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // root is set again on every view creation, but current is kept, so a recreated view
        // returns to the same folder.
        root = Environment.getExternalStorageDirectory();
        if (current == null) {
            current = root;
        }
        show(current);
        return rootView;
    }

    /**
     * The open folder relative to the storage root, "/" at the root.
     */
    public String getPath() {
        // Strips the root's absolute path from the front. For example, root /storage/emulated/0
        // and current /storage/emulated/0/Music give "/Music". This relies on current being under
        // root, which navigateUp keeps true.
        String path = current.getAbsolutePath().substring(root.getAbsolutePath().length());
        return path.isEmpty() ? "/" : path;
    }

    public void navigateUp() {
        // Does nothing at the root, so navigation never climbs above the storage root. The caller
        // cannot tell whether it moved.
        if (!current.equals(root)) {
            show(current.getParentFile());
        }
    }

    private void show(File folder) {
        current = folder;
        folders.clear();
        songs.clear();
        // listFiles returns null for an unreadable folder. No subfolders are listed then, but the
        // folder's songs are still looked up.
        File[] children = folder.listFiles();
        if (children != null) {
            // File.compareTo compares path names, so folders appear in path order.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    folders.add(child);
                }
            }
        }
        // the audio files are the library's songs that lie in this folder
        for (Song song : QueryBuilder.query("SONGS", "")) {
            // Only songs directly in this folder match, not songs in its subfolders. File equality
            // compares paths, so the library's path and the storage path must be spelled the same
            // way. Every call queries the whole library.
            if (folder.equals(new File(song.path).getParentFile())) {
                songs.add(song);
            }
        }
        // All songs share one folder, so ordering by full path orders them by file name.
        Collections.sort(songs, (a, b) -> a.path.compareTo(b.path));
        pathView.setText(getPath());
        adapter.notifyDataSetChanged();
    }

    /**
     * An inner class so that the click handler can reach folders, songs and show.
     */
    class EntryHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final TextView durationView;

        EntryHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.listViewTitleText);
            subtitleView = view.findViewById(R.id.listViewSubText);
            durationView = view.findViewById(R.id.listViewRightSubText);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A folder click opens it in place. A song click hands the playback controller a
                // copy of the song list, so a later show clearing the list leaves the queue
                // intact. The index has the folder count subtracted.
                if (position < folders.size()) {
                    show(folders.get(position));
                } else {
                    ((Common) getContext().getApplicationContext()).getPlaybackController()
                            .playFrom(new ArrayList<>(songs), position - folders.size());
                }
            });
        }
    }
}
