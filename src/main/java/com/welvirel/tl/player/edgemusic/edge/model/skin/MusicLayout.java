/*
 * A RelativeLayout whose three constructors all run the same steps: keep the context, then inflate
 * one fixed layout resource into this view so its children exist after construction.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.R;

public class MusicLayout extends RelativeLayout {
    Context context;
    View inflatedView;

    public MusicLayout(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public MusicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public MusicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
    }

    /**
     * The context is passed in because it is read here, so it must be assigned first; with this as
     * root, the returned view stored in inflatedView is this layout.
     */
    private void inflateLayout(){
        inflatedView = inflate(context, R.layout.skin_preview_music_mini,this);
    }
}
