/*
 * Pager adapter that shifts positions by one around a wrapped adapter. getCount adds two positions
 * only when the wrapped adapter has more than one page, so a single page or none gets no extras,
 * and a null wrapped adapter counts as zero. restoreState, startUpdate and finishUpdate call both
 * the super class and the wrapped adapter, and saveState uses the wrapped adapter when one is
 * present. Item creation, removal and view matching are handed to the wrapped adapter.
 */
package com.welvirel.tl.player.edgemusic.edge.setting.autoscrollviewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

// Wraps another adapter and adds one extra page at each end so the pager can loop.
class LoopPagerAdapter extends PagerAdapter {

    private PagerAdapter pagerAdapter;

    LoopPagerAdapter(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public Parcelable saveState() {
        return null != pagerAdapter ? pagerAdapter.saveState() : super.saveState();
    }

    // Position 0 shows the last real page, the last position shows the first one.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example with three real pages: positions 0 to 4 map to pages 2, 0, 1, 2, 0.
        if (position == 0) {
            return pagerAdapter.instantiateItem(container, pagerAdapter.getCount() - 1);
        } else if (position == pagerAdapter.getCount() + 1) {
            return pagerAdapter.instantiateItem(container, 0);
        } else {
            return pagerAdapter.instantiateItem(container, position - 1);
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (null != pagerAdapter) {
            pagerAdapter.restoreState(state, loader);
        }
        super.restoreState(state, loader);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if (null != pagerAdapter) {
            pagerAdapter.startUpdate(container);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pagerAdapter.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return pagerAdapter.isViewFromObject(view, object);
    }

    @Override
    public int getCount() {
        if (null == pagerAdapter) {
            return 0;
        }
        // With four pages the count is six; with one page it stays one.
        return pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() + 2 : pagerAdapter.getCount();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (null != pagerAdapter) {
            pagerAdapter.finishUpdate(container);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }
}
