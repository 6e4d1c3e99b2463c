/*
 * Shows songs as text-only rows with title, artist and formatted duration. Tapping a row asks the
 * playback controller to play from that position, then sends a broadcast with action
 * UPDATE_NOW_PLAYING_UI and CHANGE_LIST_SONG set to true. Songs are copied into a single list
 * owned by the adapter, which also gives first letters to the fast scroller.
 */
package com.welvirel.tl.player.edgemusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.utils.MusicUtils;

import java.util.ArrayList;

/**
 * Simple Song adapter
 */
public class SimpleSongAdapter extends RecyclerView.Adapter implements FastScrollSource {

    class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    class SimpleSongViewHolder extends BaseViewHolder implements View.OnClickListener {
        private TextView subtitleView;
        private TextView titleView;
        private TextView durationView;


        public SimpleSongViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.listViewTitleText);
            subtitleView = (TextView) view.findViewById(R.id.listViewSubText);
            durationView = (TextView) view.findViewById(R.id.listViewRightSubText);

            titleView.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),
                    "Futura-Book-Font"));
            subtitleView.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),
                    "Futura-Book-Font"));
            durationView.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),
                    "Futura-Book-Font"));


            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter's own list goes to playFrom, and PlaybackController keeps that
            // reference. A later setSongs, which clears and refills this same list, therefore also
            // changes the list the controller holds.
            app.getPlaybackController().playFrom(songs, getAdapterPosition());
            Intent intent = new Intent("com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI");
            intent.putExtra("CHANGE_LIST_SONG", true);
            // Sent after playback was requested, whether the service was already running or only
            // being started.
            context.sendBroadcast(intent);

        }
    }

    private ArrayList<Song> songs;
    private Context context;
    private Common app;
    boolean compact;

    public SimpleSongAdapter(Context context, boolean compact) {
        this.compact = compact;
        this.context = context;
        this.app = (Common) this.context.getApplicationContext();
        // The only list object this adapter uses, since setSongs refills it instead of replacing
        // it.
        this.songs = new ArrayList<Song>();
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    /**
     * First case-insensitive match on a title's first character, or -1 when there is none; a null
     * or empty title throws.
     */
    public int positionOfLetter(String letter) {
        for (int i = 0; i < this.songs.size(); i++)
            if (String.valueOf(this.songs.get(i).title.charAt(0))
                    .equalsIgnoreCase(letter))
                return i;
        return -1;
    }


    public BaseViewHolder createSongHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_view_item_song_page_sv,
                parent, false);
        return new SimpleSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindSongHolder((BaseViewHolder) holder, pos);
    }

    public void bindSongHolder(BaseViewHolder holder, int pos) {
        SimpleSongViewHolder songHolder = (SimpleSongViewHolder) holder;
        songHolder.titleView.setText(this.songs.get(pos).title);
        songHolder.subtitleView.setText(this.songs.get(pos).artist);
        // Integer division: 60500 becomes 60 before formatting.
        songHolder.durationView.setText(MusicUtils.formatDuration(context, this.songs.get(pos).duration / 1000));
    }

    /**
     * Copies the elements, so later edits to the caller's list do not show here. The argument must
     * not be null, since addAll reads it after the list has already been cleared.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent, viewType);
    }

    /**
     * "-" is the fallback label when the position or title cannot yield a first character.
     */
    @Override
    public String getSectionName(int position) {
        String key = "-";
        try {
            key = String.valueOf(songs.get(position).title.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
}
