/*
 * Draws an animated wave across the view: a row of points whose heights glide from one random set
 * of targets to the next, joined by cubic curves and either stroked or filled down to the bottom
 * edge. show() posts a self-reposting task that invalidates every 250 ms, and each onDraw advances
 * the wave by one frame. hide() and a GONE window take that task off the queue. The first draw
 * after construction or a size change lays the points out across the clip bounds.
 * setAnimationSpeed sets how many frames each move takes.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

import java.util.Random;

public class MusicVisualizerWave extends View {

    Paint paint;

    int width;
    int height;
    int segmentWidth;
    int unitPx;
    int gapWidth;

    private int pointCount;
    private PointF[] points;
    private PointF[] controlsIn;
    private PointF[] controlsOut;
    private Path path;
    private Rect clipBounds;

    private float[] previousHeights;
    private float[] targetHeights;

    private int frameCount;
    private int frameIndex;
    private float stepWidth;

    /**
     * Points per wave are (int)(density * 53), at least 3, so the default 0.25 gives 13 segments
     * and 14 points.
     */
    private float density = 0.25f;
    private float strokeWidth = 6f;
    private WaveSpeed speed = WaveSpeed.MEDIUM;
    private WavePosition position = WavePosition.BOTTOM;
    protected WaveStyle style = WaveStyle.FILL;

    private Random random;
    private boolean enabled = true;
    private boolean hidden = false;
    private boolean shown = false;
    /**
     * Subtracted from maxHeightDp when picking peak heights, so at -1 each peak may reach one unit
     * above the configured height.
     */
    private int offset = -1;

    /**
     * Reposts itself before invalidating, so once posted it redraws every 250 ms until
     * removeCallbacks takes it off the queue.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            postDelayed(this, 250);
            invalidate();
        }
    };

    public MusicVisualizerWave(Context context) {
        this(context, null);
    }

    public MusicVisualizerWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.BaseVisualizer, 0, 0);
        // Without attributes the defaults above stay and maxHeightDp stays 0. Values match
        // case-insensitively: any type but "outline" gives FILL, any gravity but "top" gives
        // BOTTOM, and any speed but "slow" or "fast" gives MEDIUM.
        if (a != null && a.length() > 0) {
            try {
                density = a.getFloat(R.styleable.BaseVisualizer_avDensity, 0.25f);
                String tempPosition = a.getString(R.styleable.BaseVisualizer_avGravity);
                strokeWidth = a.getDimension(R.styleable.BaseVisualizer_avWidth, 6);
                maxHeightDp = a.getInteger(R.styleable.BaseVisualizer_avHeight, 40);
                String tempStyle = a.getString(R.styleable.BaseVisualizer_avType);
                String tempSpeed = a.getString(R.styleable.BaseVisualizer_avSpeed);
                if (tempStyle != null && !tempStyle.equals("")) {
                    style = tempStyle.toLowerCase().equals("outline") ? WaveStyle.OUTLINE : WaveStyle.FILL;
                }
                if (tempPosition != null && !tempPosition.equals("")) {
                    position = tempPosition.toLowerCase().equals("top") ? WavePosition.TOP : WavePosition.BOTTOM;
                }
                if (tempSpeed != null && !tempSpeed.equals("")) {
                    speed = WaveSpeed.MEDIUM;
                    if (tempSpeed.toLowerCase().equals("slow")) {
                        speed = WaveSpeed.SLOW;
                    } else if (tempSpeed.toLowerCase().equals("fast")) {
                        speed = WaveSpeed.FAST;
                    }
                }
            } finally {
                a.recycle();
            }
        }
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        // The paint style must agree with style, because onDraw closes the path only for FILL.
        paint.setStyle(style == WaveStyle.FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        init();
        removeCallbacks(invalidateTask);
    }

    private int toPx(int dp) {
        Resources r = getResources();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, r.getDisplayMetrics());
    }

    private void init() {

        // For example, density 0.1 gives (int)5.3 = 5. The arrays below hold pointCount+1 entries,
        // one for each segment end.
        pointCount = (int)((density * 53));
        if(pointCount < 3){
            pointCount = 3;
        }
        stepWidth = -1;
        frameIndex = 0;

        setAnimationSpeed(speed);

        random = new Random();
        clipBounds = new Rect();
        path = new Path();

        previousHeights = new float[pointCount+1];
        targetHeights = new float[pointCount+1];
        points = new PointF[pointCount+1];
        controlsIn = new PointF[pointCount+1];
        controlsOut = new PointF[pointCount+1];

        for(int i = 0; i < points.length; i++){
            points[i] = new PointF();
            controlsIn[i] = new PointF();
            controlsOut[i] = new PointF();
        }
    }

    public void hide(){
        hidden = true;
        shown = false;
        setVisibility(View.GONE);
        removeCallbacks(invalidateTask);
    }
    public void show(){
        // Removing first stops a second show() from running another redraw loop beside the first.
        removeCallbacks(invalidateTask);
        shown = true;
        hidden = false;
        setVisibility(View.VISIBLE);
        startAnimation(android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
        post(invalidateTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(stepWidth == -1){
            canvas.getClipBounds(clipBounds);
            // Integer division: a 1080 px canvas with 13 steps gives 83, so the last point lands
            // at 1079. This runs again after each size change, which resets stepWidth.
            stepWidth = canvas.getWidth() / pointCount;
            for(int i = 0; i < points.length; i++){
                float x = clipBounds.left + (i * stepWidth);
                // Each point starts flat on the chosen edge with equal previous and target
                // heights, so the wave rises out of a straight line.
                float y = position == WavePosition.TOP ? clipBounds.top : clipBounds.bottom;
                previousHeights[i] = y;
                targetHeights[i] = y;
                points[i].set(x, y);
            }
        }
        if(enabled) {

            path.rewind();
            // A new round starts only when frameIndex is 0. Each point's old target becomes its
            // start, and a new target is placed at a random depth above clipBounds.bottom, below
            // the pixel height ImageUtils.dpToPx gives for maxHeightDp - offset, with a floor of
            // 1.
            if(frameIndex==0){
                // Sampled before the loop overwrites the targets, so the last point reuses a
                // height from the previous round.
                float temp = targetHeights[random.nextInt(pointCount)];
                for (int i = 0; i < points.length; i++) {
                    int h = maxHeightDp - offset;
                    if(h <= 0){
                        h = 1;
                    }
                    h = random.nextInt(ImageUtils.dpToPx(getContext(), h));
                    float y = (clipBounds.bottom - h);
                    previousHeights[i] = targetHeights[i];
                    targetHeights[i] = y;
                }
                targetHeights[points.length-1] = temp;
            }
            frameIndex++;
            for(int i = 0; i < points.length; i++){
                // Linear interpolation: with frameCount 3, frames 1, 2 and 3 move each point a
                // third, two thirds and all of the way to its target, and the reset below starts
                // the next round.
                points[i].y = previousHeights[i] + (((float)frameIndex)/(float)frameCount)*(targetHeights[i]-previousHeights[i]);
            }
            if(frameIndex == frameCount){
                frameIndex = 0;
            }
            for(int i = 1; i < points.length; i++){
                // Both control points sit halfway between neighbours in x, each at one end's
                // height, so every curve leaves and enters its points flat and the joins stay
                // smooth.
                controlsIn[i].set((points[i].x + points[i-1].x)/2, points[i-1].y);
                controlsOut[i].set((points[i].x + points[i-1].x)/2, points[i].y);
            }
            path.moveTo(points[0].x, points[0].y);
            for(int i = 1; i < points.length; i++){
                path.cubicTo(controlsIn[i].x, controlsIn[i].y, controlsOut[i].x, controlsOut[i].y, points[i].x, points[i].y);
            }
            if(style == WaveStyle.FILL) {
                // For FILL the path returns along the bottom edge from right to left, enclosing
                // the area under the wave.
                path.lineTo(clipBounds.right, clipBounds.bottom);
                path.lineTo(clipBounds.left, clipBounds.bottom);
                path.close();
            }
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // the next draw lays the points out again over the new size
        stepWidth = -1;
        height = toPx(yNew);
        width = toPx(xNew);
        unitPx = ImageUtils.dpToPx(getContext(), 1);
        segmentWidth = width / ImageUtils.dpToPx(getContext(), 5);
        gapWidth = width / ImageUtils.dpToPx(getContext(), 6);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE stops the loop; show() has to be called to post it again.
        if (visibility == View.GONE) {
            removeCallbacks(invalidateTask);
        }
    }

    public void setAnimationSpeed(WaveSpeed pSpeed) {
        speed = pSpeed;
        // Frames per move: SLOW 4, MEDIUM 3, FAST 2. At one draw per 250 ms, a MEDIUM move takes
        // 750 ms.
        frameCount = (4-speed.ordinal());
    }
    private int maxHeightDp;

    public void setColor(int newColor) {
        paint.setColor(newColor);
        invalidate();
    }

    int[] colors = new int[] {R.color.color3, R.color.color4, R.color.color5, R.color.color6, R.color.color7,R.color.color8, R.color.color9, R.color.color10, R.color.color1, R.color.color2};
    int colorIndex = 0;
}
