/*
 * A back-ease-out curve, f(t) = (t−1)²((T+1)(t−1)+T)+1, with f(0)=0 and f(1)=1. It passes 1 before
 * the end and settles back to 1.
 */
package com.welvirel.tl.player.edgemusic.edge.model;

import android.view.animation.Interpolator;

/**
 * Eases a press animation: a quick start that overshoots a little and settles back.
 */
public class PressInterpolator implements Interpolator {

    private static final float TENSION = 2f;

    @Override
    public float getInterpolation(float t) {
        // With T = 2, t = 0.7 gives 0.09 × 1.1 + 1 ≈ 1.099, which is the overshoot.
        t -= 1f;
        return t * t * ((TENSION + 1) * t + TENSION) + 1f;
    }
}
