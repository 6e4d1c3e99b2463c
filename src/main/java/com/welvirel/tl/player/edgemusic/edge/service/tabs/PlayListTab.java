/*
 * Shows playlists in a tab with a fast scroller and a side letter bar. initViews stores a new
 * PlaylistAdapter in a static field and starts a PlaylistLoader. The static updatePlayLists method
 * pushes a list into that adapter and refreshes it, so the adapter of the most recently built tab
 * is the one that is filled.
 */
package com.welvirel.tl.player.edgemusic.edge.service.tabs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.model.NamedItem;
import com.welvirel.tl.player.edgemusic.playList.PlaylistAdapter;
import com.welvirel.tl.player.edgemusic.playList.PlaylistLoader;

import java.util.ArrayList;

public class PlayListTab extends RelativeLayout {
    Context context;
    View rootView;
    private FastScroller fastScroller;
    private RecyclerView recyclerView;
    /**
     * Static so that updatePlayLists can reach it without an instance; each new tab replaces it.
     */
    private static PlaylistAdapter playListAdapter;

    WaveSideBarView sideBar;

    public PlayListTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PlayListTab(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PlayListTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = inflate(context, R.layout.fragment_album_layout_sv, this);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        fastScroller = rootView.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);

        playListAdapter = new PlaylistAdapter(context);
        recyclerView.setAdapter(playListAdapter);

        // The loader's result is not read here; this tab's adapter gets its data only through
        // updatePlayLists.
        new PlaylistLoader(context).execute();

        sideBar = rootView.findViewById(R.id.side_view_song_sv);
        sideBar.setOnTouchLetterChangeListener(this::scrollToLetter);
    }

    /**
     * A position of -1 from the adapter means no playlist matches and the list stays put;
     * otherwise the item is pinned to the top.
     */
    private void scrollToLetter(String letter) {
        int position = playListAdapter.getPositionForSection(letter);
        if (position != -1) {
            recyclerView.scrollToPosition(position);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * If no tab has been built yet, playListAdapter is null; the resulting exception, like any
     * other here, is printed and ignored.
     */
    public static void updatePlayLists(ArrayList<NamedItem> playLists){
        try {

            playListAdapter.setPlaylists(playLists);
            playListAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
