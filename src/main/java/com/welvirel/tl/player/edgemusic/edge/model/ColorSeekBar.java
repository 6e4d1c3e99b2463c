/*
 * Holds two positions, each clamped to 0..100. Setters and touches both go through changed(),
 * which redraws and passes both positions and getColor() to the listener. getColor turns the
 * colour position into a hue of position × 3.6 degrees at full saturation and value, and the alpha
 * position into alpha × 2.55. onDraw paints the hue bar in the upper half and the alpha bar in the
 * lower half. ACTION_DOWN decides which bar the rest of the gesture moves.
 */
package com.welvirel.tl.player.edgemusic.edge.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two bars, a colour bar (hue) over an alpha bar, each with a position from 0 to 100. Dragging a
 * thumb, or setting a position, reports both positions and the resulting ARGB colour.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * A start of 50 gives hue 180 degrees, cyan, and alpha round(127.5) = 128.
     */
    private int colorBarPosition = 50;
    private int alphaBarPosition = 50;
    private OnColorChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Chosen once per gesture, so dragging across the middle keeps moving the same bar.
     */
    private boolean touchingAlphaBar;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(100, position));
        // A programmatic set also notifies the listener, just like a drag.
        changed();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(100, position));
        changed();
    }

    public int getColor() {
        int hueColor = Color.HSVToColor(new float[]{colorBarPosition * 3.6f, 1f, 1f});
        // HSVToColor returns an opaque colour, so only its RGB is kept under the new alpha. For
        // example, colour 50 and alpha 100 give 0xFF00FFFF.
        return (Math.round(alphaBarPosition * 2.55f) << 24) | (hueColor & 0xFFFFFF);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp of height. resolveSize still obeys the parent's limits.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A quarter of the height insets both bars on the left and right, and sets the thumb
        // radius and the bar gaps.
        float pad = getHeight() / 4f;
        float left = pad, right = getWidth() - pad, half = getHeight() / 2f;
        // Seven hues from 0 to 360 degrees in 60-degree steps. The last equals the first, red, so
        // the strip ends where it began.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        barPaint.setShader(new LinearGradient(left, 0, right, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, pad * 0.5f, right, half - pad * 0.5f, barPaint);
        // The alpha bar runs from transparent to fully opaque in the current hue, whatever the
        // current alpha is.
        int opaque = getColor() | 0xFF000000;
        barPaint.setShader(new LinearGradient(left, 0, right, 0, opaque & 0xFFFFFF, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(left, half + pad * 0.5f, right, getHeight() - pad * 0.5f, barPaint);
        thumbPaint.setColor(Color.DKGRAY);
        // Thumb x is proportional to the position between left and right. The thumbs are centred
        // at a quarter and three quarters of the height.
        canvas.drawCircle(left + (right - left) * colorBarPosition / 100f, half / 2f, pad * 0.6f, thumbPaint);
        canvas.drawCircle(left + (right - left) * alphaBarPosition / 100f, half + half / 2f, pad * 0.6f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press in the lower half drives the alpha bar. Anything above it drives the colour
            // bar.
            touchingAlphaBar = event.getY() > getHeight() / 2f;
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float pad = getHeight() / 4f;
        // The inverse of the thumb mapping. For example, width 400 and height 48 give pad 12 and a
        // track of 376, so x = 200 gives round(188 × 100 / 376) = 50. The floor of 1 avoids
        // dividing by zero on a tiny view, and the setters clamp values past the ends.
        int position = Math.round((event.getX() - pad) * 100 / Math.max(1f, getWidth() - 2 * pad));
        if (touchingAlphaBar) {
            setAlphaBarPosition(position);
        } else {
            setColorBarPosition(position);
        }
        // Consuming every event is what makes the MOVE and UP events arrive.
        return true;
    }
}
