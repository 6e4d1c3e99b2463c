/*
 * Each constructor stores the context and then fills this RelativeLayout from one fixed layout
 * resource, so the child views exist as soon as construction returns.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.R;

public class EdgeMainLayout extends RelativeLayout {

    Context context;
    View inflatedView;

    public EdgeMainLayout(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public EdgeMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public EdgeMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
    }

    /**
     * View.inflate with a non-null root adds the resource's views as children of this layout and
     * returns that root, so inflatedView is this layout rather than a separate child.
     */
    private void inflateLayout(){
        inflatedView = inflate(context, R.layout.skin_preview_edge_main_screen,this);
    }
}
