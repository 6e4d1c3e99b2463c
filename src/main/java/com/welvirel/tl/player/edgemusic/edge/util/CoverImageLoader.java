/*
 * Decodes one drawable on the AsyncTask background thread and hands the bitmap to the view on the
 * UI thread. Like any AsyncTask, an instance can be executed only once.
 */
package com.welvirel.tl.player.edgemusic.edge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welvirel.tl.player.edgemusic.R;

/**
 * Loads the default background (R.drawable.skin_bg) off the UI thread, at a quarter of each side,
 * into the given ImageView.
 */
public class CoverImageLoader extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Used only in the background step, to reach the resources.
     */
    private final Context context;
    private final ImageView imageView;

    public CoverImageLoader(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps one pixel in four along each side, so a 1080x1920 source
        // decodes to 270x480, a sixteenth of the memory.
        options.inSampleSize = 4;
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.skin_bg, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // decodeResource gives null when the drawable cannot be decoded, and the view then keeps
        // the image it had.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
