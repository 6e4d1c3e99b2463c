/*
 * Scroller that multiplies the duration of every scroll started through startScroll by
 * speedFactor, which defaults to 1 and can be changed at any time.
 */
package com.welvirel.tl.player.edgemusic.edge.setting.autoscrollviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class SpeedScroller extends Scroller {
    private double speedFactor = 1;

    SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public double getSpeedFactor() {
        return speedFactor;
    }

    public void setSpeedFactor(double speedFactor) {
        this.speedFactor = speedFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a factor of 2 turns 250 ms into 500 ms, and the product is truncated to an int.
        super.startScroll(startX, startY, dx, dy, (int) (duration * speedFactor));
    }
}
