/*
 * Lists the device's music tracks from the MediaStore in a RecyclerView and acts on them. Every
 * onResume starts a SongLoadTask that clears the shared songs list, queries in the background with
 * the sort column and direction saved in Preferences, and feeds rows back one at a time to the
 * adapter. The per-song popup and the dialog buttons both act on the song at position, which
 * showPopupMenu records. Sort menu choices save a preference and then reload through onResume. A
 * broadcast receiver registered in onCreateView and unregistered in onDestroyView plays, shuffles
 * or reloads the current list.
 */
package com.welvirel.tl.player.edgemusic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.tasks.AddToQueueTask;
import com.welvirel.tl.player.edgemusic.dialogs.PlaylistDialogFragment;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.listeners.SongDeletedListener;
import com.welvirel.tl.player.edgemusic.listeners.BottomBarListener;
import com.welvirel.tl.player.edgemusic.listeners.OverflowMenuListener;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.utils.Preferences.PrefKey;
import com.welvirel.tl.player.edgemusic.utils.HidingScrollListener;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.tagEditor.Id3TagEditorActivity;

import java.util.ArrayList;

public class SongFragment extends Fragment implements OverflowMenuListener, View.OnClickListener, SongDeletedListener {

    private RecyclerView recyclerView;
    /**
     * The one list the fragment owns: SongLoadTask fills it, it is passed to the adapter's
     * setSongs, and the receiver hands it to the playback controller.
     */
    private ArrayList<Song> songs;
    private ProSongAdapter songAdapter;
    private BottomBarListener listener;
    private Context context;
    private View rootView;
    private Common app;
    /**
     * Row of the song the last popup was opened for; set only in showPopupMenu and read by
     * onClick, most popup cases and the storage-grant retry in onActivityResult.
     */
    private int position;
    private io.reactivex.disposables.CompositeDisposable disposables;
    AlertDialog dialog;
    WaveSideBarView sideBar;
    BroadcastReceiver songReceiver;
    /**
     * The most recent load, kept so the next onResume can cancel it before starting another.
     */
    private SongLoadTask loadTask;

    private FastScroller fastScroller;

    /**
     * Runs one popup or playlist menu choice for the song at index or position, which are equal
     * when called from the popup because showPopupMenu stores index in position. Returns true only
     * for the two playlist entries; every other case, including any thrown exception, returns
     * false. The queue and play-next cases only build the task and break, so the single execute
     * after the switch runs it with true for queue and false for play next.
     */
    private boolean handlePopupItem(int index, MenuItem item) {
        try {
            AddToQueueTask addToQueueTask;
            switch (item.getItemId()) {
                case R.id.popup_song_share:
                    AlbumArtHelper.shareSong(getActivity(), songs.get(position).path);
                    return false;
                case R.id.popup_song_use_as_phone_ringtone:
                    AlbumArtHelper.setAsRingtone((android.support.v7.app.AppCompatActivity) getActivity(), songs.get(position).songId);
                    return false;
                case R.id.popup_song_addto_queue:
                    addToQueueTask = new AddToQueueTask(songs.get(index).title, true, songs.get(index));
                    break;
                case R.id.popup_song_play_next:
                    addToQueueTask = new AddToQueueTask(songs.get(index).title, false, songs.get(index));
                    break;
                case R.id.popup_edit_songs_tags:
                    Intent tagEditorIntent = new Intent(getActivity(), Id3TagEditorActivity.class);
                    tagEditorIntent.putExtra("SONG_PATH", songs.get(position).path);
                    tagEditorIntent.putExtra("ALBUM_ID", songs.get(position).albumId);
                    // Request code 3565 is matched in onActivityResult, which reloads the list
                    // when the editor returns RESULT_OK.
                    startActivityForResult(tagEditorIntent, 3565);
                    return false;
                case R.id.popup_song_delete:
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(songs.get(position));
                    try {
                        // This fragment is passed as the SongDeletedListener; its onSongDeleted
                        // reloads the list.
                        AlbumArtHelper.deleteSongs(this, arrayList, this);
                        return false;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        return false;
                    }
                case R.id.popup_song_add_to_favs:
                    app.getFavorites().addToFavorites(songs.get(index));
                    return false;
                case 3:
                    // an existing playlist picked from the "add to playlist" submenu
                    AlbumArtHelper.addToPlaylist(getContext(), new long[]{songs.get(position).songId}, item.getIntent().getLongExtra("playlist", 0));
                    return true;
                case 4:
                    // "new playlist" entry of the submenu
                    PlaylistDialogFragment playlistDialogFragment = new PlaylistDialogFragment();
                    Bundle arguments = new Bundle();
                    arguments.putLongArray("PLAYLIST_IDS", new long[]{songs.get(position).songId});
                    playlistDialogFragment.setArguments(arguments);
                    playlistDialogFragment.show(getActivity().getSupportFragmentManager(), "FRAGMENT_TAG");
                    return true;
                default:
                    return false;
            }
            addToQueueTask.execute();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called from the side bar with the touched letter. The adapter returns -1 when it has no
     * position for the letter, and then nothing moves. scrollToPositionWithOffset with offset 0
     * places the found row at the top edge.
     */
    private void scrollToLetter(String letter) {
        int positionOfLetter = this.songAdapter.positionOfLetter(letter);
        if (positionOfLetter != -1) {
            this.recyclerView.scrollToPosition(positionOfLetter);
            ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionOfLetter, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_song_layout, container, false);
        context = getContext();
        setHasOptionsMenu(true);

        disposables = new io.reactivex.disposables.CompositeDisposable();
        app = (Common) context.getApplicationContext();
        // Created here so the list exists before onResume's SongLoadTask constructor clears it.
        songs = new ArrayList<>();
        fastScroller = rootView.findViewById(R.id.fast_scroller);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        fastScroller.setRecyclerView(recyclerView);

        // listener was set by onAttach, which runs before onCreateView, and is null when the host
        // is not a MainActivity.
        songAdapter = new ProSongAdapter(getActivity(), this, listener);
        recyclerView.setAdapter(songAdapter);

        // hides the bottom bar while scrolling and brings it back shortly after
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                try {
                    if (SongFragment.this.listener != null) {
                        listener.hideBottomBar();
                    }
                    // After 1000 ms the bar is shown again. The null check is repeated inside the
                    // runnable because onDetach may clear listener before it runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SongFragment.this.listener != null) {
                                SongFragment.this.listener.showBottomBar();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShow() {
                listener.showBottomBar();
            }
        });

        songReceiver = new SongActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SHUFF_ALL");
        intentFilter.addAction("ACTION_PLAY_ALL");
        intentFilter.addAction("UPDATE_TAG");
        // Registered on each onCreateView and unregistered in onDestroyView, so the pair stays
        // balanced when the view is recreated.
        getContext().registerReceiver(songReceiver, intentFilter);

        sideBar = rootView.findViewById(R.id.side_view);
        sideBar.setOnTouchLetterChangeListener(s -> scrollToLetter(s));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Two request codes are handled: 29 is the storage-access grant asked for during deletion
        // and 3565 is the tag editor. Any other code, or a result other than RESULT_OK, does
        // nothing.
        if (requestCode != 29) {
            if (requestCode == 3565 && resultCode == Activity.RESULT_OK) {
                onResume();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // keep the granted storage access and retry the delete
            app.getContentResolver().takePersistableUriPermission(intent.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The retry deletes songs.get(position), so it relies on position still naming the
            // song the delete began with.
            ArrayList arrayList = new ArrayList();
            arrayList.add(songs.get(position));
            try {
                AlbumArtHelper.deleteSongs(this, arrayList, this);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            // Only a MainActivity host is used as the bottom bar listener. Under any other host,
            // listener stays null.
            listener = (BottomBarListener) context;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again on each prepare, so the check marks come from the
        // saved preferences rather than from earlier state.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_song, menu);
        // The type preference holds the SQL direction with a leading space. The checkable item is
        // checked when the value equals " ASC", ignoring case, and also when nothing was saved.
        if (Preferences.getInstance().getString(PrefKey.SONG_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
            menu.findItem(R.id.sort_song_type).setChecked(true);
        } else {
            menu.findItem(R.id.sort_song_type).setChecked(false);
        }
        // Each known column checks its own item. A saved value that matches none of these branches
        // leaves the sort items as they were inflated.
        String sortOrder = Preferences.getInstance().getString(PrefKey.SONG_SORT_ORDER, "title_key");
        if (sortOrder.equalsIgnoreCase("title_key")) {
            menu.findItem(R.id.sort_song_default).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("_display_name")) {
            menu.findItem(R.id.sort_song_name).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("track")) {
            menu.findItem(R.id.sort_song_track_no).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("duration")) {
            menu.findItem(R.id.sort_song_duration).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("year")) {
            menu.findItem(R.id.sort_song_year).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("date_added")) {
            menu.findItem(R.id.sort_song_date_added).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("album")) {
            menu.findItem(R.id.sort__song_album_name).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("artist")) {
            menu.findItem(R.id.sort_song_artist_name).setChecked(true);
        } else if (sortOrder.equalsIgnoreCase("_data")) {
            menu.findItem(R.id.sort_song_file_name).setChecked(true);
        }
    }

    @Override
    public void showPopupMenu(View view, int index) {
        try {
            position = index;
            PopupMenu popupMenu = new PopupMenu(getActivity(), view, Gravity.NO_GRAVITY);
            // The playlist submenu is added with item id 1 and order 1 before popup_song is
            // inflated. AlbumArtHelper fills it with playlist entries, which handlePopupItem
            // handles as ids 3 and 4.
            SubMenu playlistSubMenu = popupMenu.getMenu().addSubMenu(0, 1, 1, R.string.add_to_playlist);
            AlbumArtHelper.addPlaylistsToMenu(getContext(), playlistSubMenu, 0);
            // The lambda captures index, so the choice applies to the row the menu was opened on.
            popupMenu.setOnMenuItemClickListener(menuItem -> handlePopupItem(index, menuItem));
            popupMenu.inflate(R.menu.popup_song);
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Each sort choice saves the new column, reloads the list through onResume(), and invalidates
            // the options menu so onPrepareOptionsMenu redraws the check marks from the saved values.
            case R.id.sort__song_album_name:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "album");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_artist_name:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "artist");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_date_added:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "date_added");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_default:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "title_key");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_duration:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "duration");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_file_name:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "_data");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_name:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "_display_name");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.sort_song_track_no:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "track");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
            // Toggles the direction: any saved value other than " ASC" flips to " ASC". The
            // leading space is needed because loadSongs appends the value straight after the
            // column, giving for example "title_key DESC".
            case R.id.sort_song_type:
                if (Preferences.getInstance().getString(PrefKey.SONG_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                    Preferences.getInstance().putString(PrefKey.SONG_SORT_TYPE, " DESC");
                    onResume();
                    getActivity().invalidateOptionsMenu();

                } else {
                    Preferences.getInstance().putString(PrefKey.SONG_SORT_TYPE, " ASC");
                    onResume();
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case R.id.sort_song_year:
                Preferences.getInstance().putString(PrefKey.SONG_SORT_ORDER, "year");
                onResume();
                getActivity().invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Setting listener to null makes the null checks in onHide and its delayed runnable
            // skip the bottom bar after detach.
            disposables.clear();
            listener = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        AddToQueueTask addToQueueTask;
        // Buttons of the song dialog act on the song at position. Each handled case breaks to
        // dialog.dismiss, while an unknown view id returns before it.
        switch (view.getId()) {
            case R.id.add_to_favorite:
                app.getFavorites().addToFavorites(songs.get(position));
                break;
            case R.id.add_to_playlist:
                // the playlists open in a menu at the button, handled as the popup's submenu is
                PopupMenu playlistMenu = new PopupMenu(getActivity(), view);
                AlbumArtHelper.addPlaylistsToMenu(getContext(), playlistMenu.getMenu(), 0);
                playlistMenu.setOnMenuItemClickListener(menuItem -> handlePopupItem(position, menuItem));
                playlistMenu.show();
                break;
            case R.id.add_to_queue:
                addToQueueTask = new AddToQueueTask(songs.get(position).title, true, songs.get(position));
                addToQueueTask.execute();
                break;
            case R.id.delete:
                ArrayList arrayList = new ArrayList();
                arrayList.add(songs.get(position));
                try {
                    AlbumArtHelper.deleteSongs(this, arrayList, this);
                    break;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.edit_tag:
                Intent tagEditorIntent = new Intent(getActivity(), Id3TagEditorActivity.class);
                tagEditorIntent.putExtra("SONG_PATH", songs.get(position).path);
                tagEditorIntent.putExtra("ALBUM_ID", songs.get(position).albumId);
                startActivityForResult(tagEditorIntent, 3565);
                break;
            case R.id.play_next:
                addToQueueTask = new AddToQueueTask(songs.get(position).title, false, songs.get(position));
                addToQueueTask.execute();
                break;
            case R.id.share:
                AlbumArtHelper.shareSong(getActivity(), songs.get(position).path);
                break;
            case R.id.use_as_ringtone:
                AlbumArtHelper.setAsRingtone((android.support.v7.app.AppCompatActivity) getActivity(), songs.get(position).songId);
                break;
            default:
                return;
        }
        dialog.dismiss();
    }

    @Override
    public void onSongDeleted() {
        // Reloads through onResume so that deleted songs drop out of the list.
        onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        getContext().unregisterReceiver(songReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The task's constructor empties songs on the calling thread before the background query
        // starts, so the old rows vanish at once and the new ones stream in. A load still under way
        // is cancelled, and its pending updates are dropped.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new SongLoadTask();
        loadTask.execute();
        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")

    class SongLoadTask extends AsyncTask<Void, ArrayList<Song>, Void> {
        SongLoadTask() {
            // Runs on the thread that constructs the task, here onResume's, so the list is already
            // empty before doInBackground starts.
            songs.clear();
        }

        /**
         * Any exception from the query is logged and swallowed. The list then keeps whatever rows
         * arrived before the failure.
         */
        protected Void runInBackground(Void... params) {
            try {
                Log.d("taskissue", "event doInBackground");
                loadSongs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected final void updateSongs(ArrayList<Song>... progress) {
            super.onProgressUpdate(progress);
            // Queued updates of a cancelled task are ignored, so an older load cannot add rows
            // after a newer one has cleared songs.
            if (isCancelled()) {
                return;
            }
            try {
                // publishProgress sends a copy of the list so far every time, so each update copies
                // exactly one row, the one at songs.size(). This keeps songs in query order even
                // when updates arrive after the list has grown. For example, with 5 rows copied,
                // the next update adds row 5.
                songs.add(progress[0].get(songs.size()));
                songAdapter.setSongs(songs);
            } catch (Exception e) {
                Log.d("onProgressUpdate", "  update fail  ");
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground and onProgressUpdate only delegate, so the query runs on AsyncTask's
            // background thread and updateSongs runs on the main thread.
            return runInBackground(params);
        }

        @Override
        protected void onProgressUpdate(ArrayList<Song>... progress) {
            updateSongs(progress);
        }

        private ArrayList<Song> loadSongs() {
            String idColumn = "_id";
            // The projection lists exactly the columns read into each Song below.
            String[] projection = {idColumn, "title", "artist", "duration", "_data", "album", "album_id", "track", "artist_id"};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Only entries flagged as music that have a non-empty title are listed.
            String selection = "is_music=1 AND title != ''";
            // Column and direction are joined directly. The defaults give "title_key ASC", and
            // choosing year and then toggling the direction gives "year DESC".
            String sortOrder = Preferences.getInstance().getString(PrefKey.SONG_SORT_ORDER, "title_key") + Preferences.getInstance().getString(PrefKey.SONG_SORT_TYPE, " ASC");
            ArrayList<Song> arrayList = new ArrayList<>();

            Cursor query = Common.getInstance().getContentResolver().query(uri, projection, selection, null, sortOrder);
            int columnIndex = query.getColumnIndex(idColumn);
            // An empty result skips the loop, so no progress is published and songs stays empty.
            if (query != null && query.moveToFirst()) {
                do {
                    // Values are passed in the order _id, title, album, album_id, artist,
                    // artist_id, _data, track, duration. This differs from the projection order,
                    // so a change here must follow the Song constructor.
                    arrayList.add(new Song(query.getLong(columnIndex),
                            query.getString(query.getColumnIndex("title")),
                            query.getString(query.getColumnIndex("album")),
                            query.getLong(query.getColumnIndex("album_id")),
                            query.getString(query.getColumnIndex("artist")),
                            query.getLong(query.getColumnIndex("artist_id")),
                            query.getString(query.getColumnIndex("_data")),
                            query.getInt(query.getColumnIndex("track")),
                            query.getLong(query.getColumnIndex("duration"))));

                    // publish a copy after every row so the list fills in while loading, as this
                    // thread goes on adding to it
                    publishProgress(new ArrayList<>(arrayList));

                } while (query.moveToNext());
            }

            if (query != null) {
                query.close();
            }

            return arrayList;
        }
    }


    /**
     * Handles the shuffle-all, play-all and tag-update broadcasts.
     */
    class SongActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case against the same strings registered in
            // onCreateView.
            if (intent.getAction().equalsIgnoreCase("ACTION_SHUFF_ALL")) {
                try {
                    // Shuffle mode 1 is written to preferences before shuffleAll is called on the
                    // current list.
                    Preferences.getInstance().putInt(PrefKey.SHUFFLE_MODE, 1);
                    app.getPlaybackController().shuffleAll(songs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equalsIgnoreCase("ACTION_PLAY_ALL")) {
                try {
                    // Plays the loaded list from its first song. If a load is still running, only
                    // the rows copied so far are passed.
                    app.getPlaybackController().playFrom(songs, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equalsIgnoreCase("UPDATE_TAG")) {
                // Reloads the list so that edited tags show up.
                SongFragment.this.onResume();
            }
        }
    }
}
