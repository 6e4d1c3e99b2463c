package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welvirel.tl.player.edgemusic.R;

import java.util.Random;

/**
 * Draws three bars whose tops are random and redraws them every 150 ms while the window is
 * visible.
 */
public class MusicVisualizer extends View {

    Paint paint;

    int viewWidth, viewHeight;
    Random random;

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        random = new Random();

        //set style to FILL
        paint.setStyle(Paint.Style.FILL);
        //set color to white
        paint.setColor(getResources().getColor(R.color.white));

        //start the refresh task
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    /**
     * With COMPLEX_UNIT_PX the value passes through unchanged, so every coordinate here is in
     * pixels.
     */
    private int dpToPx(int pDP) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                pDP,
                getResources().getDisplayMetrics());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example at width 500: the bars span x 100–200, 205–305 and 310–410. nextInt needs a
        // positive bound, so the view must be at least 2 px tall.
        canvas.drawRect(
                //coordinates of the rect
                dpToPx(0 + (viewWidth / 5) * 1),
                dpToPx(random.nextInt((int) (getHeight()/1.5f))),
                dpToPx(0 + (viewWidth / 5) * 2),
                dpToPx(viewHeight),
                paint); //pass the reference to paint

        canvas.drawRect(
                //coordinates of the rect, 5 for a 5px offset
                dpToPx(5 + (viewWidth / 5) * 2),
                dpToPx(random.nextInt((int) (getHeight()/1.5f))),
                dpToPx(5 + (viewWidth / 5) * 3),
                dpToPx(viewHeight),
                paint); //pass the reference to paint

        canvas.drawRect(
                //coordinates of the rect, 10 for a 10px offset
                dpToPx(10 + (viewWidth / 5) * 3),
                dpToPx(random.nextInt((int) (getHeight()/1.5f))),
                dpToPx(10 + (viewWidth / 5) * 4),
                dpToPx(viewHeight),
                paint); //pass the reference to paint
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //store view height and view width in px
        viewHeight = dpToPx(h);
        viewWidth = dpToPx(w);
    }

    /**
     * Task for refreshing the view every 150ms
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself before invalidating, so the loop keeps running until
            // removeCallbacks is called.
            postDelayed(this, 150);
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
        paint.setColor(color);
        invalidate();
    }

}
