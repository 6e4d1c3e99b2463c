/*
 * Runs a one-shot alpha fade on a single view; the constructor stores settings and startFade picks
 * a listener by fade direction that keeps the view visible while fading and hides it after a
 * fade-out.
 */
package com.welvirel.tl.player.edgemusic.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Fades the view in/out if the alpha value's are different
 */

public class FadeAnimation extends AlphaAnimation {
    private View view;
    private long duration;
    private Interpolator interpolator;
    private float fromAlpha;
    private float toAlpha;
    /**
     * Fade-in listener: the view is made visible before the first frame, so a hidden view can be
     * seen fading up, and it stays visible afterwards.
     */
    private Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Fade-out listener: the view is shown for the whole fade, then set INVISIBLE, which keeps its
     * layout space.
     */
    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public FadeAnimation(View view, long duration, float fromAlpha, float toAlpha,
                         Interpolator interpolator) {
        super(fromAlpha, toAlpha);
        this.view = view;
        this.duration = duration;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.interpolator = interpolator;
    }

    public void startFade() {
        // Each guard returns without starting anything, so equal alphas or a zero duration leave
        // the view's visibility untouched.
        if (view == null) {
            return;
        }

        if (fromAlpha == toAlpha) {
            return;
        }

        if (duration == 0) {
            return;
        }

        // For example, 1.0 to 0.0 is a fade-out that ends hidden, while 0.0 to 1.0 is a fade-in.
        setAnimationListener((fromAlpha > toAlpha) ? fadeOutListener : fadeInListener);
        setDuration(duration);

        if (interpolator != null) {
            setInterpolator(interpolator);
        }

        view.startAnimation(this);
    }
}
