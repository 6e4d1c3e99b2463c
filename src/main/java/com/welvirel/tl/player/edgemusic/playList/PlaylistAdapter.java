/*
 * RecyclerView adapter that shows playlist names and gives section letters to a fast scroller. The
 * constructor sets how a tap behaves. With a PlaylistFragment, a tap hands the playlist to the
 * fragment. Without one, a tap loads that playlist's songs and starts playing them at once. The
 * list comes from setPlaylists, and until that is called the adapter shows zero rows.
 */
package com.welvirel.tl.player.edgemusic.playList;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.model.NamedItem;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter implements FastScrollSource {
    /**
     * The view holder also uses this to reach the application object and to send the now-playing
     * broadcast.
     */
    Context context;
    private ArrayList<NamedItem> playlists;
    /**
     * Null unless the fragment constructor was used; onClick checks it to choose the tap
     * behaviour.
     */
    private PlaylistFragment fragment;

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    /**
     * On the playlists page a tap opens the playlist's songs instead of playing them.
     */
    public PlaylistAdapter(PlaylistFragment fragment) {
        this(fragment.getContext());
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return playlists == null ? 0 : playlists.size();
    }

    /**
     * Returns the first index whose name starts with the letter, ignoring case, or -1 if none
     * does; e.g. for "r" with names Favorites, Recently added, the result is 1.
     */
    public int getPositionForSection(String letter) {
        for (int i = 0; i < playlists.size(); i++) {
            if (String.valueOf(playlists.get(i).name.charAt(0)).equalsIgnoreCase(letter)) {
                return i;
            }
        }

        return -1;
    }

    public PlaylistViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.list_layout_sv, parent, false);
        return new PlaylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTitle((PlaylistViewHolder) viewHolder, position);
    }

    public void bindTitle(PlaylistViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(playlists.get(position).name);
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    public void setPlaylists(ArrayList<NamedItem> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public String getSectionName(int index) {
        // Gives "-" only for an empty list; otherwise the section is the first character of the
        // name.
        return playlists.size() > 0 ? String.valueOf((playlists.get(index).name.charAt(0))) : "-";

    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;

        public PlaylistViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.gridViewTitleText);
            titleView.setTypeface(FontLoader.getTypeface(v.getContext().getApplicationContext(), "Futura-Book-Font"));
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (fragment != null) {
                // getAdapterPosition is read at click time, so the row's current position is used
                // even after the list has changed.
                fragment.openPlaylist(playlists.get(getAdapterPosition()));
                return;
            }
            // The clicked row's playlist id selects its songs (built-in lists included).
            ArrayList<Song> songs = PlaylistFragment.getSongs(playlists.get(getAdapterPosition()).itemId);

            // An empty playlist starts nothing and sends no broadcast.
            if (songs.size() > 0) {
                ((Common) context.getApplicationContext()).getPlaybackController().playFrom(songs, 0);

                // After playback starts from the first song, this broadcast tells the now-playing
                // UI that the song list changed.
                Intent intent = new Intent("com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI");
                intent.putExtra("CHANGE_LIST_SONG", true);
                context.sendBroadcast(intent);
            }
        }
    }
}
