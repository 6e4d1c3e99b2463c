/*
 * Shows songs for picking, each with a check box, and keeps the picks in the public selectedSongs
 * list. Picks are matched by songId rather than object identity, so a song from a fresh setSongs
 * list still shows as checked. A row tap toggles its song and rebinds only that row, and setSongs
 * replaces the shown list without touching the picks.
 */
package com.welvirel.tl.player.edgemusic.playList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;

import java.util.ArrayList;

/**
 * Songs with a check box each; the checked ones are in selectedSongs.
 */
public class SongSelectAdapter extends RecyclerView.Adapter<SongSelectAdapter.SelectHolder> implements FastScrollSource {

    public ArrayList<Song> selectedSongs = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();
    private final long playlistId;
    private final Context context;

    public SongSelectAdapter(long playlistId, Context context) {
        this.playlistId = playlistId;
        this.context = context;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by songId over the picks, run for every bound row and every tap.
     */
    private boolean isSelected(Song song) {
        for (Song selected : selectedSongs) {
            if (selected.songId == song.songId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        Song song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.subtitleView.setText(song.artist);
        // The box is set on every bind because recycled holders keep the state of the row they
        // showed before.
        holder.checkBox.setChecked(isSelected(song));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public String getSectionName(int position) {
        try {
            // The section letter is the first character of the title; a null or empty title is
            // caught and "-" is shown.
            return String.valueOf(songs.get(position).title.charAt(0));
        } catch (Exception e) {
            return "-";
        }
    }

    class SelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView subtitleView;
        private final CheckBox checkBox;

        SelectHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.listViewTitleText);
            subtitleView = view.findViewById(R.id.listViewSubText);
            checkBox = view.findViewById(R.id.select_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Song song = songs.get(getAdapterPosition());
            if (isSelected(song)) {
                // Walks backwards so removing an entry does not shift entries not yet checked, and
                // every entry with that songId goes, duplicates included.
                for (int i = selectedSongs.size() - 1; i >= 0; i--) {
                    if (selectedSongs.get(i).songId == song.songId) {
                        selectedSongs.remove(i);
                    }
                }
            } else {
                selectedSongs.add(song);
            }
            // Only this row is rebound, which redraws its check box.
            notifyItemChanged(getAdapterPosition());
        }
    }
}
