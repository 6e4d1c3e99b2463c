/*
 * Shows a list of albums as a RecyclerView grid. Each cell gets its title and subtitle, plus album
 * art that Universal Image Loader fetches asynchronously; the art is passed through
 * ImageUtils.processBitmap, and a placeholder appears if loading fails. The grid stays empty until
 * setAlbums supplies a list, which triggers a full rebind. Taps are routed through the host:
 * overflow taps go to showOverflowMenu. Cell taps go first to handleAlbumClick, and an
 * AlbumSongsFragment is opened only when the host returns false. As a FastScrollSource, the
 * adapter labels sections with each title's first character.
 */
package com.welvirel.tl.player.edgemusic.grid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.activities.AlbumFragment;
import com.welvirel.tl.player.edgemusic.activities.AlbumSongsFragment;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.model.Album;

import java.util.ArrayList;

public class AlbumGridAdapter extends RecyclerView.Adapter<AlbumGridAdapter.AlbumViewHolder> implements FastScrollSource {

    /**
     * Stays null until setAlbums; the caller's list reference is stored as is, and every bind and
     * click indexes into it by adapter position.
     */
    private ArrayList<Album> albums;
    private AlbumGridHost host;

    public AlbumGridAdapter(AlbumGridHost host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so nothing is bound before setAlbums has been called.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated cell itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_view_item_pro, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // bind the album data to the holder
        bindHolder(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(AlbumViewHolder holder) {
        // stop any running animation on the item view
        detachHolder(holder);
    }

    public void detachHolder(AlbumViewHolder holder) {
        // The superclass call runs first, then any animation left on the detached item view is
        // cleared.
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Used to holder binding
     *
     * @param holder  : inflated holder
     * @param position : position id
     */
    public void bindHolder(AlbumViewHolder holder, final int position) {
        holder.titleText.setText(albums.get(position).title);
        holder.subText.setText(albums.get(position).subtitle);

        // The art URI is derived from the album id. The listener sets the image itself in both the
        // success and failure callbacks, so the loader's own result is replaced by the processed
        // bitmap.
        ImageLoader.getInstance().displayImage(AlbumArtHelper.getAlbumArtUri(albums.get(position).id).toString(), holder.artView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap img = ImageUtils.processBitmap(loadedImage);
                holder.artView.setImageBitmap(img);
                // Padding is set to zero once real art arrives, so the processed bitmap fills the
                // image view.
                holder.artView.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    // The default drawable is cast to BitmapDrawable so it can go through the same
                    // processBitmap step as loaded art.
                    Drawable drawable = host.getContext().getApplicationContext().getDrawable(R.drawable.def_now3);
                    Bitmap placeholderBitmap = ImageUtils.processBitmap(((BitmapDrawable) drawable).getBitmap());
                    holder.artView.setImageBitmap(placeholderBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the cast, the drawable lookup or processing throws anything, the plain
                    // placeholder resource is shown unprocessed instead.
                    holder.artView.setImageResource(R.drawable.ic_placeholder);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * @param albums albums to show in the grid
     */
    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
        // The whole dataset is rebound, since there is no diffing between the old list and the new
        // one.
        notifyDataSetChanged();
    }

    @Override
    public String getSectionName(int position) {
        try {
            // For the title "Blue Train", this returns "B". An empty title, a null title or a bad
            // position throws, is caught, and yields "-".
            return String.valueOf(albums.get(position).title.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }

    /**
     * View holder to recycle same views
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText, subText;
        private ImageView artView;
        private ImageView overflowButton;

        public AlbumViewHolder(View view) {
            super(view);
            // Each cell is sized from the full screen width, not the RecyclerView width. For
            // example, 1080 px across 3 columns gives 360 px wide art that is 310 px tall.
            int imageSize = Resources.getSystem().getDisplayMetrics().widthPixels / Common.getGridColumns();
            titleText = (TextView) view.findViewById(R.id.gridViewTitleText);
            subText = (TextView) view.findViewById(R.id.gridViewSubText);
            artView = (ImageView) view.findViewById(R.id.gridViewImage);
            titleText.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),"Futura-Book-Font"));
            subText.setTypeface(FontLoader.getTypeface(view.getContext().getApplicationContext(),"Futura-Book-Font"));

            // This cast requires the image's parent in grid_view_item_pro to be a RelativeLayout;
            // otherwise construction fails.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) artView.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize - 50;
            artView.setLayoutParams(params);
            overflowButton = (ImageView) view.findViewById(R.id.overflow);
            // One listener serves both the overflow icon and the whole cell, and onClick tells
            // them apart by view id.
            overflowButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.overflow) {
                host.showOverflowMenu(view, getAdapterPosition());
            } else {
                try {
                    // The host receives a query built from "ALBUMS" and the album id as text;
                    // returning true means it has consumed the click.
                    if (host.handleAlbumClick(QueryBuilder.query("ALBUMS", "" + albums.get(getAdapterPosition()).id), getAdapterPosition()))
                        return;

                    // Otherwise an AlbumSongsFragment is opened with the album's title, subtitle and id
                    // as its arguments.
                    Bundle args = new Bundle();
                    // The header text and the same source name and id given to the query are
                    // passed as fragment arguments.
                    args.putString("HEADER_TITLE", albums.get(getAdapterPosition()).title);
                    args.putString("HEADER_SUB_TITLE", albums.get(getAdapterPosition()).subtitle);
                    args.putString("FROM_WHERE", "ALBUMS");
                    args.putLong("SELECTION_VALUE", albums.get(getAdapterPosition()).id);

                    AlbumFragment fragment = new AlbumSongsFragment();
                    fragment.setArguments(args);

                    ((MainActivity) host.getActivity()).addFragment(fragment);


                } catch (Exception e) {
                    // Any failure while handling the click, such as an index or cast error, is
                    // printed and the tap is otherwise ignored.
                    e.printStackTrace();
                }
            }
        }
    }

}
