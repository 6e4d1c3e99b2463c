/*
 * Draws the swipe handle at the screen edge. It inflates its layout into itself, shows only the
 * handle on the stored side and tints both handles with the stored color. All setup runs once,
 * from whichever constructor is used.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;

public class SwipeServiceView extends RelativeLayout {
	
	/**
	 * Public so callers can reach the handles and background directly.
	 */
	public View leftEdge, rightEdge, background;
	
	public SwipeServiceView(Context context) {
		super(context);
		init();
	}

	public SwipeServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		View rootView = inflate(getContext(), R.layout.swipe_service_view, this);
		
		leftEdge = rootView.findViewById(R.id.edg_left);
		rightEdge = rootView.findViewById(R.id.edg_right);
		background = rootView.findViewById(R.id.edg_bg);

		// Only "right" (any case) selects the right handle; any other stored value selects the
		// left.
		if (ShortcutStore.getString(getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
			rightEdge.setVisibility(VISIBLE);
			leftEdge.setVisibility(GONE);
		} else {
			rightEdge.setVisibility(GONE);
			leftEdge.setVisibility(VISIBLE);
		}

		applyEdgeColor();
	}
	// Tints both edge handles unless no color is stored (-1993)
	private void applyEdgeColor() {
		int edgeColor = ShortcutStore.getInt(getContext(), "SET_EDGE_COLOR");
		// The casts require both handle backgrounds to be GradientDrawables; the hidden handle is
		// tinted too, so it already matches if shown.
		if (edgeColor != -1993){
			((GradientDrawable)leftEdge.getBackground()).setColor(edgeColor);
			((GradientDrawable)rightEdge.getBackground()).setColor(edgeColor);
		}

	}
	
	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
	}
}
