/*
 * A RelativeLayout that fills itself from a single layout resource during construction, so it can
 * be declared in XML or created in code and carry its child views straight away.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.R;

public class NowPlayingLayout extends RelativeLayout {
    Context context;
    View inflatedView;

    public NowPlayingLayout(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public NowPlayingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public NowPlayingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
    }

    /**
     * Inflating with this as root attaches the resource's views to this layout and returns the
     * root, so inflatedView refers to this layout; the stored context must be set before this
     * call.
     */
    private void inflateLayout(){
        inflatedView = inflate(context, R.layout.fragment_playlist_pager_fill_pro_mini,this);
    }
}
