package com.welvirel.tl.player.edgemusic.nowPlaying;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;
import android.view.ViewGroup;

import com.welvirel.tl.player.edgemusic.Common;

/**
 * Creates one NowPlayingFragment per song and reads the page count from the service queue or the
 * activity's list.
 */
public class NowPlayingPagerAdapter extends t {

    private Common app;
    private NowPlayingActivity activity;
    i currentFragment;

    public NowPlayingPagerAdapter(NowPlayingActivity activity, n fm) {
        super(fm);
        this.activity = activity;
        this.app = (Common) Common.getAppContext();
    }

    // Page count: the playing queue, or the activity's songs when nothing plays
    @Override
    public int b() {
        try {
            if (app.isServiceRunning()) {
                return app.getService().getSongs().size();
            } else {
                return activity.songs.size();
            }
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public i a(int position) {
        // Each call makes a new fragment that finds its song through the "POSITION" argument;
        // currentFragment holds only the last one made.
        currentFragment = new NowPlayingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        currentFragment.g(bundle);
        return currentFragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
    }


}
