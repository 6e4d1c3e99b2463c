/*
 * A custom view with two thumbs on a horizontal track. It keeps the selection as two fractions
 * from 0 to 1 and converts them to and from values of the generic number type, within fixed
 * absolute bounds. The setters and touch handling keep the min fraction at or below the max
 * fraction. Touch down picks the nearer thumb and moves it to the finger, moves drag it, and each
 * change is reported to the listener as converted values.
 */
package com.welvirel.tl.player.edgemusic.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that selects a range between an absolute minimum and maximum. The values
 * are of the number type given (e.g. Integer milliseconds); the listener hears every change made
 * by dragging a thumb.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * The absolute bounds. The runtime type of absoluteMin decides which number type toValue
     * returns.
     */
    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * The fractions of the absolute range at which the thumbs sit; normalizedMin never exceeds
     * normalizedMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Chosen on touch down, then kept until the next down.
     */
    private boolean draggingMin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // A 12 dp thumb radius in pixels; it also sets the track inset and the view's height.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // The value is clamped between 0 and the current max fraction. For example, on 0..100 with
        // max at 0.5, setting 80 gives 0.5.
        normalizedMin = Math.max(0d, Math.min(toNormalized(value), normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1d, Math.max(toNormalized(value), normalizedMin));
        invalidate();
    }

    private double toNormalized(T value) {
        double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // Equal bounds would divide by zero, so every value then maps to 0.
        return range == 0 ? 0d : (value.doubleValue() - absoluteMin.doubleValue()) / range;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Example: bounds 0..200000 as Integer at 0.25 give 50000.0, which is rounded to Integer
        // 50000. Integer and Long round to the nearest whole number; Float and any other type keep
        // the fraction.
        double v = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    private float toScreenX(double normalized) {
        // The track is inset by a thumb radius on each side so whole circles fit. For a 300 px
        // width and 12 px radius, 0.5 maps to 12 + 0.5 × 276 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Touches beyond the track ends clamp to 0 or 1; before layout, when the width is zero,
        // everything maps to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width and a fixed height of three thumb radii.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        canvas.drawLine(toScreenX(normalizedMin), y, toScreenX(normalizedMax), y, paint);
        canvas.drawCircle(toScreenX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toScreenX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double touched = toNormalizedX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged, and the min thumb wins a tie. When both thumbs sit
                // at the same place and the touch is to their right, the max thumb is taken
                // instead; the min thumb, clamped at the max, could not move right.
                draggingMin = Math.abs(touched - normalizedMin) <= Math.abs(touched - normalizedMax)
                        && !(normalizedMin == normalizedMax && touched > normalizedMax);
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb moves to where it was touched
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // A thumb dragged past the other one stops at it, keeping min at or below max.
                    normalizedMin = Math.min(touched, normalizedMax);
                } else {
                    normalizedMax = Math.max(touched, normalizedMin);
                }
                invalidate();
                // Called on the down and every move, with converted values; release sends nothing.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
