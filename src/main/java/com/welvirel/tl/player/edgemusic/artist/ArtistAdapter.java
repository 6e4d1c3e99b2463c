/*
 * Shows artists in a RecyclerView grid, each cell giving the name and the song and album counts,
 * and supplies section letters for fast scrolling. The list is empty until setArtists is called. A
 * tap either hands the artist to the owning fragment or, with no fragment, queries that artist's
 * songs, plays them from the first one and broadcasts a now-playing update.
 */
package com.welvirel.tl.player.edgemusic.artist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Artist;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;

import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter implements FastScrollSource {
    private Common app;
    private ArrayList<Artist> artists;
    private Context context;
    private ArtistFragment fragment;

    public ArtistAdapter(Context context) {
        this.context = context;
        // The playback controller used on tap comes from the application singleton, not from the
        // passed context.
        app = ((Common) Common.getInstance().getApplicationContext());
    }

    /**
     * On the artists page a tap opens the artist's songs instead of playing them.
     */
    public ArtistAdapter(ArtistFragment fragment) {
        // Chains to the context constructor so that app and context are set too; the non-null
        // fragment switches the tap behaviour in onClick.
        this(fragment.getContext());
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The list is null until setArtists is called, which counts as zero items.
        return artists == null ? 0 : artists.size();
    }

    @Override
    public String getSectionName(int position) {
        // Any failure, such as an empty name, gives the fallback section label "-".
        try {
            return String.valueOf(artists.get(position).name.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }


    /**
     * A linear scan for the first artist whose name starts with the letter, ignoring case, so the
     * result is the earliest such position in the current order; it returns -1 when none matches.
     */
    public int positionForLetter(String letter) {
        for (int x = 0; x < artists.size(); x++)
            if (String.valueOf(artists.get(x).name.charAt(0)).equalsIgnoreCase(letter))
                return x;
        return -1;
    }

    public ArtistViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_item_sv, parent, false);
        return new ArtistViewHolder(view);
    }


    class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView subtitleView;


        public ArtistViewHolder(View itemView) {
            super(itemView);
            titleView = ((TextView) itemView.findViewById(R.id.gridViewTitleText));
            subtitleView = ((TextView) itemView.findViewById(R.id.gridViewSubText));

            titleView.setTypeface(FontLoader.getTypeface(itemView.getContext().getApplicationContext(), "Futura-Book-Font"));
            subtitleView.setTypeface(FontLoader.getTypeface(itemView.getContext().getApplicationContext(), "Futura-Book-Font"));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (fragment != null) {
                fragment.openArtist(artists.get(getAdapterPosition()));
                return;
            }

            // Songs are looked up by the artist's numeric id, passed as a string.
            ArrayList<Song> songs = QueryBuilder.query("ARTIST", String.valueOf(artists.get(getAdapterPosition()).id));
            // An artist with no songs leaves playback unchanged and sends no broadcast.
            if (songs.size() > 0) {
                app.getPlaybackController().playFrom(songs, 0);
                Intent intent = new Intent("com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI");
                intent.putExtra("CHANGE_LIST_SONG", true);
                context.sendBroadcast(intent);

            }
        }
    }




    public void bindArtist(ArtistViewHolder holder, int position) {
        holder.titleView.setText(artists.get(position).name);
        String songCount = AlbumArtHelper.getQuantityString(context, R.plurals.Nsongs, artists.get(position).songCount);
        String albumCount = AlbumArtHelper.getQuantityString(context.getApplicationContext(), R.plurals.Nalbums, artists.get(position).albumCount);
        // The subtitle joins the two pluralised counts with " | ", each form chosen by that
        // artist's songCount or albumCount.
        holder.subtitleView.setText(songCount + " | " + albumCount);
    }


    public void setArtists(ArrayList<Artist> artists) {
        this.artists = artists;
        // Every cell is rebound, since the whole list reference is replaced.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
