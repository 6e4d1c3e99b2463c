/*
 * Binds each queued song's title and artist into a row of the bottom bar's queue strip; setSongs
 * swaps in a new list and redraws every row. Rows carry no position-specific action: any tap
 * starts NowPlayingActivity through the owning fragment.
 */
package com.welvirel.tl.player.edgemusic.queue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;

import java.util.ArrayList;

/**
 * The queue strip of the bottom bar: one page-wide row per queued song. A tap on a row opens the
 * now-playing screen.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {

    private final Fragment fragment;
    private final Context context;
    /**
     * Starts empty, so the strip shows nothing until setSongs is called.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    public QueueAdapter(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list from setSongs counts as empty.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.queue_bar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleView.setText(songs.get(position).title);
        holder.artistView.setText(songs.get(position).artist);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView artistView;

        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.queue_bar_title);
            artistView = view.findViewById(R.id.queue_bar_artist);
            // The listener does not depend on the row, so it is set once per holder instead of on
            // each bind.
            view.setOnClickListener(v -> fragment.startActivity(new Intent(context, NowPlayingActivity.class)));
        }
    }
}
