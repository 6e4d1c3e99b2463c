/*
 * Fills a grid with skin previews and hands cell clicks to a SkinSelectListener. getView inflates
 * a new cell for each call and loads its image: cell 1 uses the stored "ACTION_DEF_BG" blob if
 * there is one, otherwise a CoverImageLoader, and every other cell uses Picasso with its drawable
 * id. The cell whose index equals the stored "pos_image_check" int shows the check mark. Cells 6
 * and up show a not-downloaded marker unless "edgeimage" plus the index is stored as "true". A
 * click passes that cell's own views and the activity to the listener.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.util.CoverImageLoader;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.squareup.picasso.Picasso;

public class SkinGridAdapter extends BaseAdapter {

    ImageView checkedIcon;
    private final int[] skinIds;
    private Context context;
    private SkinSelectListener listener;
    AppCompatActivity activity;

    /**
     * The array's length is the grid's cell count. A null listener is allowed, and clicks are then
     * ignored.
     */
    SkinGridAdapter(Context context, int[] drawableId, SkinSelectListener listener , AppCompatActivity activity) {
        this.skinIds = drawableId;
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }


    public int getCount() {
        return skinIds.length;
    }

    /**
     * The item is the position itself, boxed as an Integer.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridCustom;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView imgViewFlag;



            gridCustom = inflater.inflate(R.layout.grid_skin_item, null);
            final TextView downloading = (TextView) gridCustom.findViewById(R.id.downloading);
            final ImageView notDownload = (ImageView) gridCustom.findViewById(R.id.not_download);
            imgViewFlag = (ImageView) gridCustom.findViewById(R.id.grid_item_image);

                // position 1 shows the default background, stored or loaded in the background
                if(position == 1) {
                    TextView textView = (TextView) gridCustom.findViewById(R.id.text_def);
                    textView.setVisibility(View.VISIBLE);
                    // A non-null blob means a default background was stored earlier, so it is
                    // decoded directly instead of loading it again.
                    if (ShortcutStore.getBlob(context, "ACTION_DEF_BG") != null) {
                        imgViewFlag.setImageBitmap(ImageUtils.decodeBitmap(ShortcutStore.getBlob(context, "ACTION_DEF_BG")));
                    } else {
                        new CoverImageLoader(context, imgViewFlag).execute();
                    }
                } else {
                    // Every index except 1 reads skinIds, including cell 0, so the array needs an
                    // entry at each index.
                    Picasso.get()
                            .load(skinIds[position])
                            .into(imgViewFlag);
                }

            ImageView addGallery = (ImageView) gridCustom.findViewById(R.id.add_gallery);
            // This field is overwritten by every getView call; a click passes its own cell's view.
            checkedIcon = (ImageView) gridCustom.findViewById(R.id.has_choose);
            TextView textView = (TextView) gridCustom.findViewById(R.id.text_top);
            // Cell 0 also shows the add-from-gallery icon and the top label over its image.
            if(position == 0) {
                addGallery.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }

            // Only the cell whose index equals the stored int shows the check mark. For example, a
            // stored 3 marks only cell 3.
            int pos = ShortcutStore.getInt(context, "pos_image_check");
                if(position == pos) {
                    checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    checkedIcon.setVisibility(View.GONE);
                }
            // skins from position 6 on must be downloaded first
            if(position >= 6) {
                // The comparison ignores case, so "TRUE" also counts as downloaded.
                if(ShortcutStore.getString(context, "edgeimage" + position).equalsIgnoreCase("true")) {
                    notDownload.setVisibility(View.GONE);
                } else {
                    notDownload.setVisibility(View.VISIBLE);
                }
            }
            gridCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The check icon is looked up again in the clicked cell, so the listener
                        // can change the mark on exactly that cell.
                        listener.onSkinSelected(position, downloading, notDownload, (ImageView) gridCustom.findViewById(R.id.has_choose), activity);
                    }
                }
            });


        return gridCustom;
    }

    /**
     * The listener gets the cell's views so it can update download state and the check mark in
     * place, without rebuilding the grid.
     */
    public interface SkinSelectListener {
        void onSkinSelected(int position, TextView downloading, ImageView notDownload, ImageView checkedIcon, AppCompatActivity activity);
    }
}
