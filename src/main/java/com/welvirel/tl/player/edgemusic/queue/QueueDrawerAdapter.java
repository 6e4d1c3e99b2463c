/*
 * Backs the queue list on the now-playing screen and works on one of two queues. While
 * MusicService runs, it uses the service's song list and index. Otherwise it uses the list passed
 * in, saved through saveQueue, with the index in CURRENT_SONG_POSITION. Binding marks the playing
 * row with a visualizer. The drag handle starts ItemTouchHelper drags, and onItemMove and
 * onItemDismiss apply moves and swipes, adjust the current index and call
 * activity.refreshPlaylist. Tapping a row plays it and leaves the screen.
 */
package com.welvirel.tl.player.edgemusic.queue;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.bar.MusicVisualizer;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.util.touch.ItemTouchAdapter;
import com.welvirel.tl.player.edgemusic.util.touch.ItemTouchViewHolder;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for the now-playing queue. Rows can be dragged to reorder or swiped away through
 * ItemTouchAdapter, and titles supply the fast-scroll section letters.
 */
public class QueueDrawerAdapter extends RecyclerView.Adapter<QueueDrawerAdapter.QueueViewHolder> implements
        ItemTouchAdapter,
        FastScrollSource {
    /**
     * The list rows are bound and indexed from; without a running service it is also the queue
     * that moves, dismissals and taps change.
     */
    private ArrayList<Song> songs;
    /**
     * Title of the row being bound, used only inside onBindViewHolder.
     */
    private String currentTitle;
    private NowPlayingActivity activity;
    /**
     * Used only to start a drag when the handle is pressed.
     */
    private ItemTouchHelper touchHelper;
    private Common app;

    public QueueDrawerAdapter(NowPlayingActivity activity, ArrayList<Song> songs, ItemTouchHelper touchHelper) {
        this.songs = songs;
        this.activity = activity;
        this.touchHelper = touchHelper;
        // The application context is cast to Common, so this needs Common as the app's Application
        // class.
        app = (Common) this.activity.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and nothing indexes into it.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.queue_drawer_list_layout, parent, false);
        return new QueueViewHolder(v);
    }

    /**
     * Sets the visualizer by comparing titles, ignoring case, with the current song, so two queued
     * songs sharing a title both show it.
     */
    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        //getting song name
        currentTitle = songs.get(position).title;

        //getting current playing song from the service
        if (app.isServiceRunning()) {
            // The current song is matched by title, ignoring case, and only matching rows show the
            // visualizer. INVISIBLE keeps the row layout the same size as rows with it shown.
            if (!app.getService().getCurrentSong().title.equalsIgnoreCase(currentTitle)) {
                holder.visualizer.setVisibility(View.INVISIBLE);
            } else {
                holder.visualizer.setVisibility(View.VISIBLE);
            }
        } else {
            //getting current playing song from preferences
            int currentSongPosition = (Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0));
            // With no running service, the position saved in preferences (default 0) picks the
            // current song from this adapter's own list.
            if (!songs.get(currentSongPosition).title.equalsIgnoreCase(currentTitle)) {
                holder.visualizer.setVisibility(View.INVISIBLE);
            } else {
                holder.visualizer.setVisibility(View.VISIBLE);
            }
        }

        // setting all data
        holder.titleView.setText(songs.get(position).title);
        holder.artistView.setText(songs.get(position).artist);
    }

    /**
     * The two positions are swapped, not shifted: a move from 1 to 4 exchanges those two songs and
     * leaves 2 and 3 where they were.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Any failure is logged and swallowed so a drag cannot crash the screen. The method always
        // returns false.
        try {
            // While the service runs, its song list holds the order; otherwise this list (the
            // stored queue) is swapped and written back.
            if (app.isServiceRunning()) {
                Collections.swap(app.getService().getSongList(), fromPosition, toPosition);
                // Index arithmetic after the swap: with current index 3, a move from 5 to 2 sets
                // it to 4, and a move from 1 to 4 sets it to 2.
                if (fromPosition == app.getService().getCurrentIndex()) {
                    // The moved song was the one playing, so the index follows it to its new
                    // place.
                    app.getService().setCurrentIndex(toPosition);

                } else if (fromPosition > app.getService().getCurrentIndex() && toPosition <= app.getService().getCurrentIndex()) {
                    int currentPosition = app.getService().getCurrentIndex();
                    app.getService().setCurrentIndex(currentPosition + 1);

                } else if (fromPosition < app.getService().getCurrentIndex() && toPosition >= app.getService().getCurrentIndex()) {
                    int currentPosition = app.getService().getCurrentIndex();
                    app.getService().setCurrentIndex(currentPosition - 1);

                }
            } else {
                ArrayList<Song> list = songs;
                Collections.swap(list, fromPosition, toPosition);
                // The swapped order is saved at once; MusicService.onCreate loads this saved queue
                // when the service next starts.
                app.getDatabaseHelper().saveQueue(list);
            }
            // Lets the RecyclerView move the row views instead of redrawing the whole list.
            notifyItemMoved(fromPosition, toPosition);
            // the pages follow the new order, so the page shown stays the song that plays
            activity.refreshPlaylist();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the swiped row from whichever queue is live, keeps the current index on the same
     * song where the code allows, and ends playback when the last song goes.
     */
    @Override
    public void onItemDismiss(int position) {

        try {
            if (app.isServiceRunning()) {
                // Only the last remaining song takes the else branch. That clears the list, resets
                // the playback state, stops the service and closes the screen.
                if (app.getService().getSongList().size() != 1) {
                    // Removing a row above the current song shifts it up one place, so the index
                    // is lowered. Rows below it leave the index unchanged.
                    if (position == app.getService().getCurrentIndex()) {
                        // playNext runs first, while currentIndex still points at the row being
                        // removed, so the following song starts. With five songs playing index 2,
                        // swiping row 2 plays index 3, removes row 2 and lowers the index to 2,
                        // which is that same song.
                        app.getService().playNext();
                        app.getService().getSongList().remove(position);
                        // after the last row, the next song is the first, which does not move up
                        if (app.getService().getCurrentIndex() > position) {
                            app.getService().setCurrentIndex(app.getService().getCurrentIndex() - 1);
                        }
                    } else if (position >= app.getService().getCurrentIndex()) {
                        app.getService().getSongList().remove(position);
                    } else {
                        app.getService().getSongList().remove(position);
                        app.getService().setCurrentIndex(app.getService().getCurrentIndex() - 1);
                    }
                } else {
                    if (app.getService() != null) {
                        app.getService().getSongList().clear();
                        // State 0 before stopSelf makes the service's onDestroy save a seek of 0,
                        // since saveState keeps the position only when the state is not 0.
                        app.getService().setPlaybackState(0);
                        app.getService().stopSelf();
                        // The screen closes because no queue is left to show.
                        activity.finish();
                    }
                }

            } else {
                ArrayList<Song> list = songs;
                // Without a service the adapter's own list is edited, so the rows and the saved
                // queue are the same list.
                list.remove(position);
                app.getDatabaseHelper().saveQueue(list);
                // The saved position follows its song as the service's index does. When the last
                // row held it, the first song is next.
                int saved = Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0);
                // With saved 3, dismissing row 1 saves 2; with saved 4 in a five-song list,
                // dismissing row 4 leaves four songs, so 4 >= 4 and 0 is saved.
                if (position < saved || saved >= list.size()) {
                    Preferences.getInstance().putInt(Preferences.PrefKey.CURRENT_SONG_POSITION, position < saved ? saved - 1 : 0);
                }
                // When the stored queue has been emptied, the screen is closed.
                if (list.size() == 0) {
                    activity.finish();
                }
            }
            // Tells the list which row left, for its remove animation, before the full rebind
            // below.
            notifyItemRemoved(position);
            // Rebinding every row keeps the visualizer flags in line with the new positions.
            notifyDataSetChanged(); // update all items
            activity.refreshPlaylist();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  View holder for playlist
     */
    public class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public TextView titleView;
        public TextView artistView;
        public ImageView dragHandle;
        public MusicVisualizer visualizer;
        public CardView background;

        /**
         * For viewHolder for recycler view
         * @param view : row view
         */
        public QueueViewHolder(View view) {
            // A failing lookup or typeface load is printed, and the fields set after it in this
            // block stay null.
            super(view);
            try {
                titleView = (TextView) view.findViewById(R.id.queue_song_title);
                artistView = (TextView) view.findViewById(R.id.song_artist);
                // Title and artist share one typeface from FontLoader, loaded against the
                // application instance.
                titleView.setTypeface(FontLoader.getTypeface(Common.getInstance(),
                        "Futura-Book-Font"));
                artistView.setTypeface(FontLoader.getTypeface(Common.getInstance(),
                        "Futura-Book-Font"));
                dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
                visualizer = (MusicVisualizer)
                        view.findViewById(R.id.visualizer);
                background = (CardView) view.findViewById(R.id.background);

                // A drag starts as soon as the handle is pressed down. Returning false lets the
                // touch reach other listeners.
                dragHandle.setOnTouchListener((View view1, MotionEvent motionEvent) -> handleDragTouch(view1, motionEvent));

                // A song holds no colour of its own, so the visualizer takes the pink colour
                // resource either way.
                if (app.isServiceRunning()){
                    visualizer.setColor(ContextCompat.getColor(Common.getInstance(), R.color.pink));
                }else {
                    visualizer.setColor(ContextCompat.getColor(Common.getInstance(), R.color.pink));
                }

                view.setOnClickListener((View view1) -> playSong(view1));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        private void playSong(View view) {
            if (app.isServiceRunning()) {
                // The adapter position is used directly as an index into the service's own song
                // list.
                app.getService().playSongAt(getAdapterPosition());
            } else {
                // Without a service, the playback controller gets this adapter's list and the
                // tapped position.
                app.getPlaybackController().playFrom(songs, getAdapterPosition());
            }
            // After playback starts, the queue screen is closed as if Back had been pressed.
            activity.onBackPressed();
        }

        private boolean handleDragTouch(View view, MotionEvent motionEvent) {
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
            }
            return false;
        }

        @Override
        public void onItemSelected() {
            // Light grey marks the row while it is held for a drag or swipe.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A transparent background removes the grey drag highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public String getSectionName(int position) {
        try {
            // The section letter is the title's first character. A null or empty title is caught
            // and "-" is shown.
            return String.valueOf(songs.get(position).title.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }
}
