/*
 * Shows the playlists in a list. initView inflates the shared layout, sets up the recycler, fast
 * scroller and letter side bar, and starts LoadPlaylistsTask with the context. The adapter sits in
 * a static field, so the static updateList can replace its items and refresh it without any
 * reference to the tab.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.service.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvirel.tl.audioplayer.edgemusic.Views.FastScroller;
import com.welvirel.tl.audioplayer.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.audioplayer.edgemusic.model.PlaylistItem;
import com.welvirel.tl.audioplayer.edgemusic.playList.LoadPlaylistsTask;
import com.welvirel.tl.audioplayer.edgemusic.playList.PlaylistAdapter;
import com.welvirel.tl.player.edgemusic.R;

import java.util.ArrayList;

public class PlayListTab extends RelativeLayout {
    private RecyclerView recyclerView;
    private FastScroller fastScroller;
    /**
     * Static and overwritten by each new tab, so updateList always reaches the adapter of the most
     * recently built PlayListTab.
     */
    private static PlaylistAdapter adapter;
    Context context;
    View rootView;
    WaveSideBarView sideBar;
    public PlayListTab(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PlayListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PlayListTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    private void initView()
    {

        rootView=RelativeLayout.inflate(context, R.layout.fragment_album_layout_sv,this);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            fastScroller = rootView.findViewById(R.id.fast_scroller);
            fastScroller.setRecyclerView(recyclerView);
            adapter = new PlaylistAdapter(context);
            recyclerView.setAdapter(adapter);
            new LoadPlaylistsTask(context).execute();

        sideBar = rootView.findViewById(R.id.side_view_song_sv);
        // Jump to the first entry for the touched letter
        sideBar.setOnTouchLetterChangeListener(letter -> {
            int position = adapter.getPositionForLetter(letter);
            // A -1 from the adapter means no entry for that letter, so nothing scrolls; offset 0
            // aligns the found entry with the top of the list.
            if (position != -1) {
                recyclerView.scrollToPosition(position);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        });

    }
    public static void updateList(ArrayList<PlaylistItem> tempList){

        // If no tab has been built yet the adapter is null; the NullPointerException is caught and
        // printed and the call changes nothing.
        try {
            adapter.setItems(tempList);
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
