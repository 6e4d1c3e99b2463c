/*
 * Maps each title string to a new fragment when the pager first needs that page. In
 * instantiateItem it records the fragment actually shown at each position, so callers can reach it
 * through getFragment. The titles fix both the page count and the labels.
 */
package com.welvirel.tl.player.edgemusic.launcherActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.welvirel.tl.player.edgemusic.activities.AlbumFragment;
import com.welvirel.tl.player.edgemusic.adapter.SongFragment;
import com.welvirel.tl.player.edgemusic.artist.ArtistFragment;
import com.welvirel.tl.player.edgemusic.directory.DirectoryFragment;
import com.welvirel.tl.player.edgemusic.edge.setting.EdgeSettingFragment;
import com.welvirel.tl.player.edgemusic.genre.GenreFragment;
import com.welvirel.tl.player.edgemusic.playList.PlaylistFragment;

/**
 * One page of the main screen per stored tab title, in the stored order.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    /**
     * Same length and order as titles; a slot stays null until its page has been instantiated.
     */
    private final Fragment[] fragments;

    public SectionsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        this.fragments = new Fragment[titles.length];
    }

    @Override
    public Fragment getItem(int position) {
        // Titles must match exactly, including case.
        switch (titles[position]) {
            case "EDGE":
                return new EdgeSettingFragment();
            case "SONGS":
                return new SongFragment();
            case "ALBUMS":
                return new AlbumFragment();
            case "ARTISTS":
                return new ArtistFragment();
            case "PLAYLISTS":
                return new PlaylistFragment();
            case "GENRES":
                return new GenreFragment();
            // Any other title gets the directory page.
            default:
                return new DirectoryFragment();
        }
    }

    /**
     * Keeps the page that the pager shows, also one it got back from the fragment manager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for this
        // position. After a recreate it returns the restored one, so recording it here rather than
        // in getItem keeps the array pointing at the page on screen.
        fragments[position] = (Fragment) super.instantiateItem(container, position);
        return fragments[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public String getTabTitle(int position) {
        return titles[position];
    }

    /**
     * Gives null for a page that has not been instantiated yet.
     */
    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
