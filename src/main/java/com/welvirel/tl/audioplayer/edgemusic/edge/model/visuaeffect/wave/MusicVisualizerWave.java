/*
 * Draws an animated, smoothed wave with randomly chosen heights. While started, a self-reposting
 * task invalidates the view every 250 ms. Each onDraw either picks a new random target height for
 * every point or moves the points part of the way from their previous heights to their targets,
 * then joins them with cubic Bézier segments into one path. Point positions are laid out on the
 * first draw and after every size change, which is signalled by pointSpacing being -1. The
 * constructor reads XML attributes before initialize sizes the arrays, because the array sizes
 * depend on density.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.model.visuaeffect.wave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvirel.tl.audioplayer.edgemusic.util.common.ImageUtils;
import com.welvirel.tl.player.edgemusic.R;

import java.util.Random;

public class MusicVisualizerWave extends View {
    int width;
    protected WaveStyle drawStyle = WaveStyle.FILL;
    Paint paint;
    /**
     * Subtracted from maxAmplitude when a random height is picked; at -1 it widens the random
     * range by one unit.
     */
    private int barOffset = -1;
    /**
     * Scales the point count, which is 53 times this value truncated, with a floor of 3; the
     * default 0.25 gives 13 points.
     */
    private float density = 0.25f;
    /**
     * Heights each point animates away from during the current transition, indexed like points and
     * targetHeights.
     */
    private float[] previousHeights;

    /**
     * Whether this View has been enabled
     */
    private boolean enabled = true;
    /**
     * The points used to create the bezier points to draw the lines
     */
    private PointF[] points;
    /**
     * Bézier control points for the segment that ends at the same index; index 0 is never set
     * because the first point has no incoming segment.
     */
    private PointF[] controlPoints1;
    private PointF[] controlPoints2;
    /**
     * The width between each point
     */
    private float pointSpacing;
    /**
     * The target heights of each data point
     */
    private float[] targetHeights;
    /**
     * The Path object used to draw the wave
     */
    private Path wavePath;
    private int pointCount;
    private float strokeWidth;
    private AnimationSpeed animationSpeed;
    private WaveAlignment alignment;
    /**
     * Tracks whether we're delaying between calculating new bar sizes
     */
    private int frame;
    /**
     * Number of draws one transition from previous to target heights takes, derived from the
     * animation speed.
     */
    private int frameCount;
    /**
     * The clip bounds of the canvas
     */
    private Rect clipBounds;
    /**
     * Reused random object
     */
    private Random random;
    /**
     * The refresh task that invalidates this view and redraws it every 250ms.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reposting before invalidating keeps the loop alive until removeCallbacks cancels it.
            postDelayed(this, 250);
            invalidate();
        }
    };
    /**
     * Upper bound of the random wave height before dp conversion. It defaults to 40 when styled
     * attributes are present and otherwise stays 0, which yields a range of 1.
     */
    private int maxAmplitude;

    public MusicVisualizerWave(Context context) {
        this(context, null);
    }

    public MusicVisualizerWave(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize default values
        strokeWidth = 6;

        animationSpeed = AnimationSpeed.MEDIUM;
        alignment = WaveAlignment.BOTTOM;
        drawStyle = WaveStyle.FILL;

        // get settings from the view definition in xml
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BaseVisualizer, 0, 0);
        // Attributes absent from XML keep the defaults assigned above, and the finally block
        // recycles the array even if a read throws.
        if (typedArray != null && typedArray.length() > 0) {
            try {
                density = typedArray.getFloat(R.styleable.BaseVisualizer_avDensity, 0.25f);
                strokeWidth = typedArray.getDimension(R.styleable.BaseVisualizer_avWidth, 6);
                maxAmplitude = typedArray.getInteger(R.styleable.BaseVisualizer_avHeight, 40);
                String drawStyleValue = typedArray.getString(R.styleable.BaseVisualizer_avType);
                if (drawStyleValue != null && !drawStyleValue.equals("")) {
                    // Any non-empty value other than outline, in any letter case, selects FILL.
                    if (drawStyleValue.toLowerCase().equals("outline")) {
                        drawStyle = WaveStyle.OUTLINE;
                    } else {
                        drawStyle = WaveStyle.FILL;
                    }
                }
                String alignmentValue = typedArray.getString(R.styleable.BaseVisualizer_avGravity);

                if (alignmentValue != null && !alignmentValue.equals("")) {
                    if (alignmentValue.toLowerCase().equals("top")) {
                        alignment = WaveAlignment.TOP;
                    } else {
                        alignment = WaveAlignment.BOTTOM;
                    }
                }
                String speedValue = typedArray.getString(R.styleable.BaseVisualizer_avSpeed);
                if (speedValue != null && !speedValue.equals("")) {
                    // Resetting to MEDIUM first means an unrecognised non-empty value ends at
                    // MEDIUM.
                    animationSpeed = AnimationSpeed.MEDIUM;
                    if (speedValue.toLowerCase().equals("slow")) {
                        animationSpeed = AnimationSpeed.SLOW;
                    } else if (speedValue.toLowerCase().equals("fast")) {
                        animationSpeed = AnimationSpeed.FAST;
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        // The paint style is fixed here from drawStyle: FILL paints the closed area under the
        // curve, and OUTLINE strokes only the curve.
        paint.setStyle(drawStyle == WaveStyle.FILL ? Paint.Style.FILL : Paint.Style.STROKE);

        initialize();
        removeCallbacks(refreshTask);
    }

    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, getResources()
                .getDisplayMetrics());
    }

    private void initialize() {
        // The arrays get pointCount + 1 entries, so the last point lands at left + pointCount *
        // spacing, at the right edge.
        pointCount = (int) (53 * density);
        if (pointCount < 3)
            pointCount = 3;

        pointSpacing = -1;

        frame = 0;
        setAnimationSpeed(animationSpeed);

        random = new Random();
        clipBounds = new Rect();
        wavePath = new Path();

        previousHeights = new float[pointCount + 1];
        targetHeights = new float[pointCount + 1];
        points = new PointF[pointCount + 1];
        controlPoints1 = new PointF[pointCount + 1];
        controlPoints2 = new PointF[pointCount + 1];

        for (int index = 0; index < points.length; index++) {
            points[index] = new PointF();
            controlPoints1[index] = new PointF();
            controlPoints2[index] = new PointF();
        }
    }

    public void start() {
        // Clearing any pending task first keeps a single refresh loop even when start is called
        // twice.
        removeCallbacks(refreshTask);

        setVisibility(View.VISIBLE);

        Animation anim = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        startAnimation(anim);

        post(refreshTask);
    }

    public void stop() {
        setVisibility(View.GONE);
        removeCallbacks(refreshTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on the first draw and again after each size change, which sets pointSpacing back
        // to -1.
        if (pointSpacing == -1) {
            canvas.getClipBounds(clipBounds);
            float y;
            // Both operands are ints, so the spacing is floored; for example, a width of 1080 over
            // 13 points gives 83, which puts the last point at 1079.
            pointSpacing = canvas.getWidth() / pointCount;

            for (int index = 0; index < points.length; index++) {
                float x = clipBounds.left + (index * pointSpacing);
                // Every point starts flat on the top or bottom edge according to alignment, so the
                // first transition rises from this baseline.
                y = alignment == WaveAlignment.TOP ? clipBounds.top : clipBounds.bottom;
                previousHeights[index] = y;
                targetHeights[index] = y;
                points[index].set(x, y);
            }
        }

        if (enabled) {
            // increment our frame count or grab a new sample
            // depending on how many frames we specified to delay
            wavePath.rewind();
            // At frame 0 a new set of targets is drawn, and the old targets become the starting
            // heights, so each transition continues from where the last one ended.
            if (frame == 0) {
                // Read before the loop, so the last point reuses one of the old targets, taken
                // from an index in 0..pointCount-1.
                float rand = targetHeights[random.nextInt(pointCount)];
                for (int index = 0; index < points.length; index++) {
                    int max = maxAmplitude - barOffset;
                    if (max <= 0) max = 1;
                    // The guard above keeps the dp value at least 1 before it becomes the nextInt
                    // bound. The result is how far above the bottom edge the target sits, measured
                    // from the bottom whatever the alignment.
                    int dimension = random.nextInt(ImageUtils.dpToPx(getContext(), max));
                    float hr = clipBounds.bottom - dimension;
                    previousHeights[index] = targetHeights[index];
                    targetHeights[index] = hr;
                }
                targetHeights[points.length - 1] = rand;
            }
            // Incrementing before interpolating makes the fractions run from 1/frameCount up to 1;
            // with frameCount 3 the points move one third, then two thirds, then all the way to
            // their targets.
            frame++;

            for (int index = 0; index < points.length; index++) {
                PointF point = points[index];
                point.y = previousHeights[index] + (frame / (float) (frameCount) * (targetHeights[index] - previousHeights[index]));
            }

            // check if we've hit the frame threshold and reset things
            if (frame == frameCount) {
                // At this point every point sits exactly on its target, so the next draw picks new
                // ones.
                frame = 0;
            }

            // Both control points sit at the horizontal midpoint, one at the left point's height
            // and one at the right point's height. This gives flat tangents at every point and an
            // S-shaped join between neighbours.
            for (int index = 1; index < points.length; index++) {
                controlPoints1[index].set((points[index].x + points[index - 1].x) / 2, points[index - 1].y);
                controlPoints2[index].set((points[index].x + points[index - 1].x) / 2, points[index].y);
            }

            wavePath.moveTo(points[0].x, points[0].y);

            for (int index = 1; index < points.length; index++) {
                wavePath.cubicTo(controlPoints1[index].x, controlPoints1[index].y, controlPoints2[index].x, controlPoints2[index].y, points[index].x, points[index].y);
            }

            if (drawStyle == WaveStyle.FILL) {
                // Closing through the bottom-right and bottom-left corners fills the area under
                // the curve down to the bottom edge.
                wavePath.lineTo(clipBounds.right, clipBounds.bottom);
                wavePath.lineTo(clipBounds.left, clipBounds.bottom);
                wavePath.close();
            }

            canvas.drawPath(wavePath, paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the next draw lays the points out again over the new size
        pointSpacing = -1;

        toPixels(h);
        width = toPixels(w);
        ImageUtils.dpToPx(getContext(), 1.0f);
        int barWidth = width / ImageUtils.dpToPx(getContext(), 5.0f);
        int barSpacing = width / ImageUtils.dpToPx(getContext(), 6.0f);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This only cancels the loop; becoming visible again does not restart it, so start has to
        // be called.
        if (visibility == View.GONE)
            removeCallbacks(refreshTask);
    }

    public void setAnimationSpeed(AnimationSpeed animationSpeed) {
        this.animationSpeed = animationSpeed;
        // Speeds with higher ordinals take fewer draws per transition; ordinal 1 gives 3 draws,
        // which at the 250 ms refresh is 750 ms.
        frameCount = 4 - this.animationSpeed.ordinal();
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Invalidating redraws at once in the new colour instead of waiting for the next refresh
        // tick.
        this.invalidate();
    }
}
