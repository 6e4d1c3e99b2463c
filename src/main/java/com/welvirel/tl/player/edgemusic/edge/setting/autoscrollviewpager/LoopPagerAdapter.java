package com.welvirel.tl.player.edgemusic.edge.setting.autoscrollviewpager;

import android.os.Parcelable;
import android.support.v4.view.q;
import android.view.View;
import android.view.ViewGroup;

// Wraps another adapter and adds one extra page at each end so the pager can loop.
class LoopPagerAdapter extends q {

    private q pagerAdapter;

    LoopPagerAdapter(q pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public Parcelable a() {
        // Falls back to the base implementation when no adapter is wrapped.
        return null != pagerAdapter ? pagerAdapter.a() : super.a();
    }

    // Position 0 shows the last real page, the last position shows the first one.
    @Override
    public Object a(ViewGroup container, int position) {
        if (position == 0) {
            // With 3 real pages, positions 0 to 4 map to pages 2, 0, 1, 2, 0.
            return pagerAdapter.a(container, pagerAdapter.b() - 1);
        } else if (position == pagerAdapter.b() + 1) {
            return pagerAdapter.a(container, 0);
        } else {
            // Inner positions shift down by one to skip the leading extra page.
            return pagerAdapter.a(container, position - 1);
        }
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
        // The wrapped adapter restores first, then the base.
        if (null != pagerAdapter) {
            pagerAdapter.a(state, loader);
        }
        super.a(state, loader);
    }

    @Override
    public void a(ViewGroup container) {
        super.a(container);
        if (null != pagerAdapter) {
            pagerAdapter.a(container);
        }
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        pagerAdapter.a(container, position, object);
    }

    @Override
    public boolean a(View view, Object object) {
        return pagerAdapter.a(view, object);
    }

    @Override
    public int b() {
        if (null == pagerAdapter) {
            return 0;
        }
        // Padding is added only with two or more real pages. For example, 3 pages give 5
        // positions. With 0 or 1 page the count is unchanged, so no extra end pages exist.
        return pagerAdapter.b() > 1 ? pagerAdapter.b() + 2 : pagerAdapter.b();
    }

    @Override
    public void b(ViewGroup container) {
        super.b(container);
        if (null != pagerAdapter) {
            pagerAdapter.a(container);
        }
    }

    @Override
    public CharSequence c(int position) {
        return super.c(position);
    }
}
