/*
 * Slides one view using TranslateAnimation's typed start and end offsets, then sets the view to a
 * chosen visibility when the slide finishes. The constructor only stores settings; startSlide
 * attaches the end listener, duration and optional interpolator, then starts the animation on the
 * view.
 */
package com.welvirel.tl.player.edgemusic.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * View slide animation helper class
 */

public class SlideAnimation extends TranslateAnimation {
    private View view;
    private long duration;
    private int endVisibility;
    private Interpolator interpolator;
    private boolean replaceImageOnEnd = false;
    private int imageResId;
    /**
     * Applies endVisibility after the last frame, for example View.GONE for a view that slid away;
     * a view animation does not move the view's real position, so this visibility change is what
     * lasts.
     */
    private Animation.AnimationListener endListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(endVisibility);

            if (replaceImageOnEnd) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(imageResId);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public SlideAnimation(View view, long duration, Interpolator interpolator,
                          int endVisibility, int fromXType, float fromXValue, int toXType, float toXValue,
                          int fromYType, float fromYValue, int toYType, float toYValue) {
        // Each X and Y pair follows TranslateAnimation's rules, where the type says whether the
        // value is absolute pixels or a fraction of the view's or its parent's size.
        super(fromXType, fromXValue, toXType, toXValue,
                fromYType, fromYValue, toYType, toYValue);
        this.view = view;
        this.duration = duration;
        this.endVisibility = endVisibility;
        this.interpolator = interpolator;
    }

    public void startSlide() {
        // Without a view or with a zero duration nothing starts and endVisibility is never
        // applied.
        if (view == null) {
            return;
        }

        if (duration == 0) {
            return;
        }

        setAnimationListener(endListener);
        setDuration(duration);

        if (interpolator != null) {
            setInterpolator(interpolator);
        }

        view.startAnimation(this);
    }
}
