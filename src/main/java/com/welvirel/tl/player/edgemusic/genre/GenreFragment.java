/*
 * Builds the genre list from MediaStore on each resume, counting each genre's distinct albums
 * through QueryBuilder. It then sorts the list by the two stored preferences. The adapter reads
 * the fragment's genres field directly, so a reload replaces that list and then notifies. The side
 * letter bar and the fast scroller index the same list, and a tap hands the genre id to
 * AlbumSongsFragment through MainActivity.
 */
package com.welvirel.tl.player.edgemusic.genre;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.Views.FastScroller;
import com.welvirel.tl.player.edgemusic.activities.AlbumSongsFragment;
import com.welvirel.tl.player.edgemusic.edge.model.fastscroll.WaveSideBarView;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.utils.FastScrollSource;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The genres page: each genre with its number of albums, in the saved genre sort order
 * ("genreName" or "noOfAlbumsInGenre"). A genre opens its songs.
 */
public class GenreFragment extends Fragment {

    /**
     * One MediaStore genre row plus its counted albums.
     */
    static class Genre {
        long id;
        String genreName;
        int noOfAlbumsInGenre;
    }

    private RecyclerView recyclerView;
    private GenreAdapter adapter;
    /**
     * Replaced rather than edited on each load; the adapter, the click listener and the letter
     * listener always read the current field.
     */
    private ArrayList<Genre> genres = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GenreAdapter();
        recyclerView.setAdapter(adapter);
        ((FastScroller) rootView.findViewById(R.id.fast_scroller)).setRecyclerView(recyclerView);
        ((WaveSideBarView) rootView.findViewById(R.id.side_view)).setOnTouchLetterChangeListener(letter -> {
            // Jumps to the first genre whose upper-cased name starts with the touched letter; if
            // none does, the list stays where it is.
            for (int i = 0; i < genres.size(); i++) {
                if (genres.get(i).genreName.toUpperCase().startsWith(letter)) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        });
        return rootView;
    }

    /**
     * (Re)loads the genres; MainActivity calls it after a sort change.
     */
    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onCreateView has run, so nothing is loaded before the views exist.
        if (adapter != null) {
            genres = loadGenres();
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<Genre> loadGenres() {
        ArrayList<Genre> list = new ArrayList<>();
        // No selection and no sort order: rows come back in provider order and are sorted below.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Genre genre = new Genre();
                genre.id = cursor.getLong(0);
                genre.genreName = cursor.getString(1);
                // A set keeps each album id once, so 12 songs from 3 albums count as 3.
                HashSet<Long> albums = new HashSet<>();
                // Runs one song query per genre, so load time grows with the number of genres.
                for (Song song : QueryBuilder.query("GENRE", String.valueOf(genre.id))) {
                    albums.add(song.albumId);
                }
                genre.noOfAlbumsInGenre = albums.size();
                list.add(genre);
            }
            cursor.close();
        }
        // Any stored order other than "noOfAlbumsInGenre" sorts by name.
        boolean byAlbums = Preferences.getInstance().getString(Preferences.PrefKey.GENRE_SORT_ORDER, "genreName")
                .equals("noOfAlbumsInGenre");
        // Names compare ignoring case. Collections.sort is stable, so genres with equal album
        // counts keep their provider order.
        Collections.sort(list, (a, b) -> byAlbums ? Integer.compare(a.noOfAlbumsInGenre, b.noOfAlbumsInGenre)
                : a.genreName.compareToIgnoreCase(b.genreName));
        // Descending order is the ascending sort reversed. Only the stored value " DESC", with its
        // leading space, reverses the list, compared ignoring case.
        if (Preferences.getInstance().getString(Preferences.PrefKey.GENRE_SORT_TYPE, " ASC").equalsIgnoreCase(" DESC")) {
            Collections.reverse(list);
        }
        return list;
    }

    private void openGenre(Genre genre) {
        Bundle args = new Bundle();
        args.putString("HEADER_TITLE", genre.genreName);
        args.putString("HEADER_SUB_TITLE", "");
        args.putString("FROM_WHERE", "GENRE");
        // The genre id travels as SELECTION_VALUE with the source "GENRE", the same source name
        // QueryBuilder took above for the album count.
        args.putLong("SELECTION_VALUE", genre.id);
        AlbumSongsFragment fragment = new AlbumSongsFragment();
        fragment.setArguments(args);
        ((MainActivity) getActivity()).addFragment(fragment);
    }

    class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> implements FastScrollSource {

        @Override
        public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GenreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_item_sv, parent, false));
        }

        @Override
        public void onBindViewHolder(GenreHolder holder, int position) {
            // The album count goes through the Nalbums plural, so 1 and 3 get their matching word
            // forms.
            holder.titleView.setText(genres.get(position).genreName);
            holder.subtitleView.setText(AlbumArtHelper.getQuantityString(getContext(), R.plurals.Nalbums,
                    genres.get(position).noOfAlbumsInGenre));
        }

        @Override
        public int getItemCount() {
            return genres.size();
        }

        @Override
        public String getSectionName(int position) {
            // The first character of the name, in the case in which it is stored.
            return genres.get(position).genreName.substring(0, 1);
        }

        class GenreHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView subtitleView;

            GenreHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.gridViewTitleText);
                subtitleView = view.findViewById(R.id.gridViewSubText);
                // The position is read at click time, so after a reload a tap opens the genre that
                // is now in that row.
                view.setOnClickListener(v -> openGenre(genres.get(getAdapterPosition())));
            }
        }
    }
}
