package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

import java.util.Random;

/**
 * Draws a row of bars that all share one colour, which changes every frame until setColor fixes
 * it. The view redraws every 250 ms, but only after startAnimation or after the window becomes
 * visible, because the constructor never posts the task.
 */
public class MusicVisualizerCustom extends View {

    Paint paint;

    int viewWidth, viewHeight, barCount, barStep, barGap;
    Random random;
    int colorIndex = 0;
    boolean colorChosen;

    public MusicVisualizerCustom(Context context) {
        this(context, null);
    }

    public MusicVisualizerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray theAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyVisuaView);
        // When the attribute is absent, heights vary by default.
        varyHeights = theAttrs.getBoolean(R.styleable.MyVisuaView_varyHeights, true);
        theAttrs.recycle();

        paint = new Paint();
        random = new Random();

        //set style to FILL
        paint.setStyle(Paint.Style.FILL);

        removeCallbacks(refreshTask);
    }

    private int dpToPx(int pDP) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                pDP,
                getResources().getDisplayMetrics());

    }

    int[] barColors = {
            R.color.color1,
            R.color.color2,
            R.color.color3,
            R.color.color4,
            R.color.color5,
            R.color.color6,
            R.color.color7,
            R.color.color8,
            R.color.color9,
            R.color.color10,
    };

    boolean varyHeights;

    public void stopAnimation() {
        //stop the refresh task
        removeCallbacks(refreshTask);
    }

    public void startAnimation() {
        //start the refresh task
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The colour moves on one entry per draw and wraps after the tenth. At 250 ms per frame, a
        // full cycle takes 2.5 s. A colour given to setColor stays instead.
        if (!colorChosen) {
            paint.setColor(getResources().getColor(barColors[colorIndex]));
            colorIndex++;
            if(colorIndex >= barColors.length) {
                colorIndex = 0;
            }
        }

        // Any exception is printed and the rest of the frame is skipped. This covers a zero
        // barStep on a narrow view and a zero random bound on a very short one. The colour has
        // already advanced by then.
        try {

            // Bar i spans from (viewWidth / barStep) * (i - 1) + barGap * (i - 2) to the same
            // expression with i in place of i - 1. Example: width 600, barStep 60, barGap 2 gives
            // bars 10 px wide. Bar 2 covers 10–20, bar 3 covers 22–32, and bar 49 covers 574–584.
            for (int i = 2; i < barCount; i++) {

                // The top is height minus a random offset. The outer four bars on each side stay
                // within the bottom quarter, the next three within the bottom half, and the middle
                // bars may reach up to height / 1.2.
                if (varyHeights) {
                    if (i < 5) {
                        canvas.drawRect(
                                //coordinates of the rect
                                dpToPx((viewWidth / barStep) * (i - 1) + barGap*(i - 2)),
                                dpToPx(getHeight() - random.nextInt((int) (getHeight() / 4))),
                                dpToPx((viewWidth / barStep) * (i) + barGap*(i - 2)),
                                dpToPx(viewHeight),
                                paint); //pass the reference to paint's
                    } else if (i < 8) {
                        canvas.drawRect(
                                //coordinates of the rect
                                dpToPx((viewWidth / barStep) * (i - 1) + barGap*(i - 2)),
                                dpToPx(getHeight() - random.nextInt((int) (getHeight() / 2))),
                                dpToPx((viewWidth / barStep) * (i) + barGap*(i - 2)),
                                dpToPx(viewHeight),
                                paint); //pass the reference to paint's
                    } else if (i > barCount - 5 ){
                        canvas.drawRect(
                                //coordinates of the rect
                                dpToPx((viewWidth / barStep) * (i - 1) + barGap*(i - 2)),
                                dpToPx(getHeight() - random.nextInt((int) (getHeight() / 4))),
                                dpToPx((viewWidth / barStep) * (i) + barGap*(i - 2)),
                                dpToPx(viewHeight),
                                paint); //pass the reference to paint's
                    } else if (i > barCount - 8) {
                        canvas.drawRect(
                                //coordinates of the rect
                                dpToPx((viewWidth / barStep) * (i - 1) + barGap*(i - 2)),
                                dpToPx(getHeight() - random.nextInt((int) (getHeight() / 2))),
                                dpToPx((viewWidth / barStep) * (i) + barGap*(i - 2)),
                                dpToPx(viewHeight),
                                paint); //pass the reference to paint's
                    } else {
                        canvas.drawRect(
                                //coordinates of the rect
                                dpToPx((viewWidth / barStep) * (i - 1) + barGap*(i - 2)),
                                dpToPx(random.nextInt((int) (getHeight() / 1.2f))),
                                dpToPx((viewWidth / barStep) * (i) + barGap*(i - 2)),
                                dpToPx(viewHeight),
                                paint); //pass the reference to paint's
                    }
                } else {
                    canvas.drawRect(
                            //coordinates of the rect
                            dpToPx((viewWidth / barStep) * (i - 1) + barGap*(i - 2)),
                            dpToPx(random.nextInt((int) (getHeight() / 1.2f))),
                            dpToPx((viewWidth / barStep) * (i) + barGap*(i - 2)),
                            dpToPx(viewHeight),
                            paint); //pass the reference to paint's
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //store view height and view width in px
        viewHeight = dpToPx(h);
        viewWidth = dpToPx(w);

        // barCount is the width divided by the 6.0f value and barStep the width divided by the
        // 5.0f value, so barCount is never larger than barStep. If those conversions give 12 and
        // 10 px, a width of 600 yields barCount 50 and barStep 60.
        barGap = ImageUtils.dpToPx(getContext(), 1.0f);

        barStep = viewWidth / ImageUtils.dpToPx(getContext(), 5.0f);
        barCount = viewWidth / ImageUtils.dpToPx(getContext(), 6.0f);
    }

    /**
     * Task for refreshing the view every 250ms
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself first, so stopAnimation or a GONE window is what ends the
            // loop.
            postDelayed(this, 250);
            invalidate(); //this invalidates the view and asks it to redraw
        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE stops the loop. INVISIBLE leaves the task posted.
        if (visibility == View.VISIBLE) {
            //visible, start the refresh task
            removeCallbacks(refreshTask);
            post(refreshTask);
        } else if (visibility == View.GONE) {
            //view not visible, stop the refresh task
            removeCallbacks(refreshTask);
        }
    }

    public void setColor(int color) {
        colorChosen = true;
        paint.setColor(color);
        invalidate();
    }

}
