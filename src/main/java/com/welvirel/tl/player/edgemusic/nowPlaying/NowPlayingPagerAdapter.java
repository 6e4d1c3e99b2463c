/*
 * Supplies one NowPlayingFragment per queue entry to a ViewPager, and tells each fragment its
 * index through the POSITION argument. The page count follows the service's song list while the
 * service runs, and the activity's songs otherwise.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.welvirel.tl.player.edgemusic.Common;

public class NowPlayingPagerAdapter extends FragmentStatePagerAdapter {

    private Common app;
    private NowPlayingActivity activity;
    Fragment currentFragment;

    public NowPlayingPagerAdapter(NowPlayingActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.app = Common.getInstance();
    }

    // Page count: the playing queue, or the activity's songs when nothing plays
    @Override
    public int getCount() {
        // A NullPointerException, such as one from a songs list that is not yet loaded, yields
        // zero pages instead of a crash.
        try {
            if (app.isServiceRunning()) {
                return app.getService().getSongList().size();
            } else {
                return activity.songs.size();
            }
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Holds the most recently created page, which need not be the visible one, because the
        // adapter calls getItem only when it has to build a page.
        currentFragment = new NowPlayingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        currentFragment.setArguments(bundle);
        return currentFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }


}
