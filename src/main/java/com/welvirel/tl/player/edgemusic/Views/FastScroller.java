/*
 * Draws a draggable scroll thumb and a section bubble for an attached RecyclerView.
 * setRecyclerView must be called first: its scroll listener moves the thumb to match the list
 * while no drag is in progress. A touch on the thumb starts a drag that maps the finger's height
 * to an adapter position, scrolls the list there and reads that row's section name for the bubble.
 * Lifting the finger ends the drag and hides the bubble.
 */
package com.welvirel.tl.player.edgemusic.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;

/**
 * A scroll thumb beside a RecyclerView. Dragging it scrolls the list; while dragging, the section
 * name of the row under the thumb (FastScrollSource) is shown next to it.
 */
public class FastScroller extends View {

    /**
     * Stays null until setRecyclerView runs; until then every touch falls back to the default View
     * handling.
     */
    private RecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb's top edge in pixels from the top of this view; both the scroll listener and touch
     * handling write it.
     */
    private float thumbTop;
    /**
     * While true, list scrolls do not move the thumb, so it follows the finger rather than the
     * scrolling list.
     */
    private boolean dragging;
    /**
     * An empty name means no bubble is drawn, even during a drag.
     */
    private String section = "";

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    // Example: a scroll range of 2000 with an extent of 500 leaves 1500, and an
                    // offset of 750 gives 0.5. In a 1000 px view with a 96 px thumb, that puts the
                    // thumb's top at 452. A list that fits on screen gives a range of 0 or less,
                    // which pins the thumb to the top.
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    float proportion = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
                    thumbTop = proportion * (getHeight() - thumbHeight());
                    invalidate();
                }
            }
        });
    }

    private float thumbHeight() {
        // 48 dp, converted to pixels with the screen density.
        return getResources().getDisplayMetrics().density * 48;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.GRAY);
        // The thumb fills the rightmost quarter of the view's width.
        canvas.drawRect(getWidth() - getWidth() / 4f, thumbTop, getWidth(), thumbTop + thumbHeight(), paint);
        if (dragging && section.length() > 0) {
            paint.setColor(Color.DKGRAY);
            // The bubble is centred a third of the way across, with a radius of a third of the
            // width, level with the middle of the thumb.
            canvas.drawCircle(getWidth() / 3f, thumbTop + thumbHeight() / 2, getWidth() / 3f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(getWidth() / 3f);
            // Lowering the baseline by a third of the text size roughly centres the text
            // vertically in the bubble.
            canvas.drawText(section, getWidth() / 3f, thumbTop + thumbHeight() / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // a touch beside the thumb goes to the list below (e.g. a row's overflow button)
        if (action == MotionEvent.ACTION_DOWN && (event.getY() < thumbTop || event.getY() > thumbTop + thumbHeight())) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            dragging = true;
            // The finger's height is clamped to 0..1 of the view, so dragging above or below the
            // view keeps the thumb at an end.
            float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            thumbTop = proportion * (getHeight() - thumbHeight());
            int count = recyclerView.getAdapter().getItemCount();
            // Example: 100 items at proportion 1 gives 100, clamped to 99. With 0 items the clamp
            // gives 0, but the count check below skips the scroll.
            int position = Math.max(0, Math.min(count - 1, (int) (proportion * count)));
            if (count > 0) {
                // A LinearLayoutManager, which includes the grid manager, puts the row at the very
                // top; other managers only bring it into view.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                if (recyclerView.getAdapter() instanceof FastScrollSource) {
                    // An adapter that is not a FastScrollSource leaves the previous name in place.
                    section = ((FastScrollSource) recyclerView.getAdapter()).getSectionName(position);
                }
            }
            invalidate();
            return true;
        }
        // Every other action, such as up or cancel, ends the drag; the thumb goes back to
        // following list scrolls.
        dragging = false;
        invalidate();
        return true;
    }
}
