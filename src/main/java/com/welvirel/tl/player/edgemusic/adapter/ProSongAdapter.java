/*
 * Shows songs as RecyclerView rows with title, artist, formatted duration, album art and an
 * overflow button, and gives the first letters of titles to a fast scroller. onCreateViewHolder
 * inflates a row into a SongViewHolder, and onBindViewHolder fills it from the songs list. Tapping
 * a row hands that same list and the tapped position to the app's playback controller, then asks
 * the bottom bar listener to show itself. Overflow taps go to the overflow listener instead.
 * setSongs swaps the list reference and rebinds every row.
 */
package com.welvirel.tl.player.edgemusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.listeners.OverflowMenuListener;
import com.welvirel.tl.player.edgemusic.listeners.BottomBarListener;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.utils.MusicUtils;

import java.util.ArrayList;

/**
 * Pro Song adapter
 */
public class ProSongAdapter extends RecyclerView.Adapter implements FastScrollSource {

    /**
     * Common holder type taken by bindSongHolder, which casts it to SongViewHolder; the cast holds
     * because createSongHolder only ever builds that subclass.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    class SongViewHolder extends BaseViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView subtitleView;
        private TextView titleView;
        private TextView durationView;

        private ImageView overflowView;
        private ImageView placeholderView;

        /**
         * Finds the row views once per holder and gives all three text views one typeface. It also
         * registers this holder as click listener for both the overflow icon and the whole row, so
         * onClick has to tell them apart by view id.
         */
        public SongViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.listViewTitleText);
            subtitleView = (TextView) view.findViewById(R.id.listViewSubText);
            iconView = (ImageView) view.findViewById(R.id.listViewLeftIcon);

            placeholderView = (ImageView) view.findViewById(R.id.image_song_default);
            placeholderView.setVisibility(View.VISIBLE);

            durationView = (TextView) view.findViewById(R.id.listViewRightSubText);

            titleView.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),
                    "Futura-Book-Font"));
            subtitleView.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),
                    "Futura-Book-Font"));
            durationView.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),
                    "Futura-Book-Font"));

            overflowView = (ImageView) view.findViewById(R.id.listViewOverflow);
            overflowView.setVisibility(View.VISIBLE);
            overflowView.setOnClickListener(this);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // An overflow tap when no overflow listener is set falls through to the else branch
            // and starts playback like a row tap. getAdapterPosition gives the position at click
            // time, which can differ from the bound position after list changes.
            if (view.getId() == R.id.listViewOverflow && overflowListener != null)
                overflowListener.showPopupMenu(view, getAdapterPosition());
            else
                try {
                    // Passes the adapter's own list, not a copy. A null bottomBarListener throws
                    // after playback was already requested, and the catch below absorbs it.
                    app.getPlaybackController().playFrom(songs, getAdapterPosition());
                    bottomBarListener.showBottomBar();
                } catch (Exception e){
                    e.printStackTrace();
                }
        }
    }

    BottomBarListener bottomBarListener;
    private OverflowMenuListener overflowListener = null;
    /**
     * Held by reference, not copied: setSongs stores the caller's list, and row taps pass this
     * same object to playFrom, where PlaybackController keeps the reference it receives.
     */
    private ArrayList<Song> songs;
    private Context context;
    private Common app;


    public ProSongAdapter(Context context, OverflowMenuListener overflowListener,
                       BottomBarListener bottomBarListener) {
        this.context = context;
        this.app = (Common) this.context.getApplicationContext();
        this.overflowListener = overflowListener;
        this.songs = new ArrayList<Song>();
        this.bottomBarListener = bottomBarListener;
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setSongs(null), reports zero rows instead of throwing.
        return songs == null ? 0 : songs.size();
    }


    /**
     * Linear scan for the first index whose title starts with the letter, ignoring case, or -1
     * when none does. With titles "abba", "Beat", "bird" and letter "b" it returns 1. A null or
     * empty title throws, because charAt(0) has nothing to read.
     */
    public int positionOfLetter(String letter) {
        for (int i = 0; i < this.songs.size(); i++)
            if (String.valueOf(this.songs.get(i).title.charAt(0))
                    .equalsIgnoreCase(letter))
                return i;
        return -1;
    }


    /**
     * The view type is ignored: every row uses the same layout and holder.
     */
    public BaseViewHolder createSongHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_view_item_song_page_pro,
                parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindSongHolder((BaseViewHolder) holder, pos);
    }

    public void bindSongHolder(BaseViewHolder holder, int pos) {
        SongViewHolder songHolder = (SongViewHolder) holder;
        songHolder.titleView.setText(this.songs.get(pos).title);
        songHolder.subtitleView.setText(this.songs.get(pos).artist);
        // Integer division by 1000 before formatting, so a duration of 185999 becomes 185.
        songHolder.durationView.setText(MusicUtils.formatDuration(context, this.songs.get(pos).duration / 1000));
        ImageLoader.getInstance().
                displayImage(MusicUtils.getAlbumArtUri(this.songs.get(pos).albumId).toString(), songHolder.iconView,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // Padding of 5 dp on each side is added only once art has loaded,
                                // and the icon is then made visible.
                                int padding = MusicUtils.dpToPx(5);
                                songHolder.iconView.setPadding(padding, padding,
                                        padding, padding);
                                songHolder.iconView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                            com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                // Resource id 0 clears the drawable, so a recycled row does not
                                // keep an earlier song's art.
                                songHolder.iconView.setImageResource(0);
                            }

                        });
    }

    /**
     * Keeps the caller's list object itself rather than copying it.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent, viewType);
    }

    /**
     * Labels a row by its title's first character. Falls back to "-" when the position is out of
     * range or the title is null or empty; the exception is printed and not rethrown.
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
