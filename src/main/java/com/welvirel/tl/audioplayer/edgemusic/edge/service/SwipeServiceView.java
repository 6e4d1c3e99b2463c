/*
 * A swipe handle overlay that inflates its layout into itself and shows one edge strip. It shows
 * the right strip when SET_EDGE_DIRECTION is "right" (case-insensitive) and the left strip for any
 * other value. Both strips are tinted with the stored edge color during construction, and the
 * public fields expose the strips and the background to other code.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.service;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.audioplayer.edgemusic.edge.provider.SettingsStore;
import com.welvirel.tl.player.edgemusic.R;

public class SwipeServiceView extends RelativeLayout {
    public View leftEdge;
    public View rightEdge;
    public View edgeBackground;

    public SwipeServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SwipeServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwipeServiceView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Both backgrounds must be GradientDrawables, or the casts throw. The hidden strip is tinted
     * too, so its color is already right if its visibility changes later.
     */
    private void applyEdgeColor() {
        int color = SettingsStore.getInt(getContext(), "SET_EDGE_COLOR");
        // -1993 means no custom edge color has been chosen
        if (color != -1993) {

            GradientDrawable leftEdgeGd = (GradientDrawable) leftEdge.getBackground();
            leftEdgeGd.setColor(color);
            GradientDrawable rightEdgeGd = (GradientDrawable) rightEdge.getBackground();
            rightEdgeGd.setColor(color);
        }
    }

    private void initViews() {

          // Passing this as the root attaches the inflated children directly to this view.
          LayoutInflater.from(getContext()).inflate(R.layout.swipe_service_view, this);
         leftEdge =  this.findViewById(R.id.edg_left);
         rightEdge =    this.findViewById(R.id.edg_right);

        edgeBackground = this.findViewById(R.id.edg_bg);

        String direction = SettingsStore.getString(getContext(), "SET_EDGE_DIRECTION");
        if (direction.equalsIgnoreCase("right")) {
            rightEdge.setVisibility(VISIBLE);
            leftEdge.setVisibility(GONE);
        } else {
            rightEdge.setVisibility(GONE);
            leftEdge.setVisibility(VISIBLE);
        }


        applyEdgeColor();
    }

    /**
     * Only delegates to RelativeLayout and adds no behaviour of its own.
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }
}
