/*
 * A ViewPager whose swipe paging can be switched off through setPagingEnabled. While pagingEnabled
 * is false, both touch hooks return false before the superclass sees the event, so the pager
 * neither takes touches from its children nor scrolls on its own.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NotScrollViewPager extends ViewPager {

    /**
     * Starts true, so the pager pages normally until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public NotScrollViewPager(Context context) {
        super(context);
    }

    public NotScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
