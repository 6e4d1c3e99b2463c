/*
 * Builds one page of the now-playing pager for the song at the "POSITION" argument in the host
 * NowPlayingActivity's song list, so the host must be that activity for its casts to work.
 * onCreateView picks a layout and cover style from ShortcutStore settings and loads the song
 * through NowPlayingSong. It then sets the favorite icon and shows either saved default cover
 * bytes or the song's art via Universal Image Loader, and reads title and artist tags on a
 * background AsyncTask. The overflow button opens a menu offering a repeat dialog, the equalizer,
 * or a "go to" submenu handled by openRelatedItem. The favorite button scales on touch, and its
 * release toggles the favorite and notifies MainService.
 */
package com.welvirel.tl.player.edgemusic.nowPlaying;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.CustomRepeatDialog;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.activities.AlbumSongsFragment;
import com.welvirel.tl.player.edgemusic.artist.ArtistSongsFragment;
import com.welvirel.tl.player.edgemusic.edge.model.PressInterpolator;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.equalizer.EqualizerActivity;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.util.NowPlayingSong;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class NowPlayingFragment extends Fragment {

    private TextView titleView;
    private TextView artistView;
    private ImageView favoriteButton;
    /**
     * Application context cast to Common; supplies the service-running check and the favorites
     * store used by the menu and the favorite button.
     */
    private Common app;
    private View rootView;
    private ImageView coverArt;
    private Context appContext;
    /**
     * Filled in onCreateView and read later by the image callbacks, the tag reader and the
     * favorite touch handler, so it must be loaded before any of those run.
     */
    private NowPlayingSong songInfo;
    /**
     * Index into the host activity's songs list; openRelatedItem and the favorite toggle both read
     * the song at this index.
     */
    private int position;
    private ImageButton overflowButton;
    private ImageView defaultCover;
    private PopupMenu overflowMenu;
    /**
     * Becomes true only in the "welvirel_prover" branch; it gates the saved default cover image
     * below.
     */
    boolean styleEnabled = false;
    /**
     * Read again later inside the image callbacks to decide whether the loaded art is cropped to a
     * circle (2) or shown as is (1).
     */
    int style;
    /**
     * Shows overflowMenu, which is created in onCreateView; this listener is attached only at the
     * end of onCreateView, after the menu exists.
     */
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            overflowMenu.show();
        }
    };
    /**
     * Handles the "go to" submenu built in overflowListener.
     */
    private PopupMenu.OnMenuItemClickListener showMoreListener = this::openRelatedItem;
    /**
     * Every path returns false once the chosen action has run.
     */
    private PopupMenu.OnMenuItemClickListener overflowListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // An exception from any case is printed and dropped, so a failed action does not crash
            // the page.
            try {
                switch (item.getItemId()) {
                    case R.id.custom_repeat:
                        try {
                            // The repeat dialog opens only while playback service is running;
                            // otherwise a short toast is shown instead.
                            if (app.isServiceRunning()) {
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                CustomRepeatDialog loopDialog = new CustomRepeatDialog();
                                loopDialog.show(transaction, "repeatCustomDialog");
                            } else
                                Toast.makeText(appContext, R.string.start_playback_to_activate_ab_repeat, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.equalizer:
                        Intent i = new Intent(getActivity(), EqualizerActivity.class);
                        startActivity(i);
                        break;
                    case R.id.go_to:
                        // A new submenu is built on each selection, anchored on the same overflow
                        // button and inflated from show_more_menu.
                        PopupMenu goTo = new PopupMenu(getActivity(), overflowButton);
                        goTo.inflate(R.menu.show_more_menu);
                        goTo.setOnMenuItemClickListener(showMoreListener);
                        goTo.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Builds the target fragment's arguments from the song at position. Album: title is the album,
     * subtitle the artist, SELECTION_VALUE the albumId. Artist: title and subtitle swap,
     * SELECTION_VALUE is the artistId, and COVER_PATH holds the album art URI. Any other item
     * returns false without opening anything; a handled item also returns false.
     */
    private boolean openRelatedItem(MenuItem item) {
        Fragment newFragment;
        Bundle bundle = new Bundle();
        // Casting here throws ClassCastException if the host is any other activity.
        NowPlayingActivity npA = (NowPlayingActivity) getActivity();
        switch (item.getItemId()) {
            case R.id.go_to_this_album:
                newFragment = new AlbumSongsFragment();
                bundle.putString("HEADER_TITLE", npA.songs.get(position).album);
                bundle.putString("HEADER_SUB_TITLE", npA.songs.get(position).artist);
                bundle.putString("FROM_WHERE", "ALBUMS");
                bundle.putLong("SELECTION_VALUE", npA.songs.get(position).albumId);
                break;
            case R.id.go_to_this_artist:
                newFragment = new ArtistSongsFragment();
                bundle.putString("HEADER_TITLE", npA.songs.get(position).artist);
                bundle.putString("HEADER_SUB_TITLE", npA.songs.get(position).album);
                bundle.putString("FROM_WHERE", "ARTIST");
                bundle.putLong("SELECTION_VALUE", npA.songs.get(position).artistId);
                bundle.putString("COVER_PATH", AlbumArtHelper.getAlbumArtUri(npA.songs.get(position).albumId).toString());
                break;
            default:
                return false;
        }

        // The host activity performs the fragment transaction through its openFragment.
        newFragment.setArguments(bundle);
        ((NowPlayingActivity) getActivity()).openFragment(newFragment);
        return false;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Style 1 and its layout are used only when "welvirel_prover" equals "true" (case ignored)
        // and STYLE_NOW is 1. Every other case falls back to style 2 with the pro layout.
        app = (Common) getActivity().getApplicationContext();
        // Read once per view creation, so a changed setting shows only when the page is rebuilt.
        String provo = ShortcutStore.getString(getContext(), "welvirel_prover");
        if (provo.equalsIgnoreCase("true")) {
            styleEnabled = true;
            int nowStyle = ShortcutStore.getInt(getContext(), "STYLE_NOW");
            if (nowStyle == 1) {
                style=1;
                rootView = inflater.inflate(R.layout.fragment_playlist_pager_fill, container, false);
            }
            else {
                style = 2;
                rootView = inflater.inflate(R.layout.fragment_playlist_pager_fill_pro, container, false);
            }
        } else {
            style = 2;
            rootView = inflater.inflate(R.layout.fragment_playlist_pager_fill_pro, container, false);

        }
        // Both layouts must give songInfoLayout a ConstraintLayout parent, because its layout
        // params are cast to that type.
        RelativeLayout mainLayout = rootView.findViewById(R.id.songInfoLayout);
        final int NAVIGATION_HEIGHT = ImageUtils.getNavigationBarHeight(getActivity());
        // With a navigation bar, all four margins are replaced by 0, 0, 0 and the bar height, so
        // the song info sits above the bar.
        if (NAVIGATION_HEIGHT != 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainLayout.getLayoutParams();
            params.setMargins(0, 0, 0, NAVIGATION_HEIGHT);
            mainLayout.setLayoutParams(params);
        }

        appContext = getActivity().getApplicationContext();
        // Bundle.getInt returns 0 when the key is absent, so a missing argument shows the first
        // song.
        position = getArguments().getInt("POSITION");

        titleView = rootView.findViewById(R.id.songName);
        artistView = rootView.findViewById(R.id.artistAlbumName);
        favoriteButton = rootView.findViewById(R.id.favorite_song);
        // The touch handler reads songInfo and position only when a touch happens, so installing
        // it before they are set is fine.
        setupTouchAnimation(favoriteButton);
        coverArt = rootView.findViewById(R.id.coverArt);
        defaultCover = rootView.findViewById(R.id.image_def);
        titleView.setTypeface(FontLoader.getTypeface(appContext, "Futura-Bold-Font"));
        artistView.setTypeface(FontLoader.getTypeface(appContext, "Futura-Book-Font"));
        overflowButton = rootView.findViewById(R.id.now_playing_overflow_icon);
        overflowMenu = new PopupMenu(getActivity(), overflowButton);
        overflowMenu.getMenuInflater().inflate(R.menu.now_playing_overflow_menu, overflowMenu.getMenu());
        try {
            // The menu listener is set inside the try; if it throws, the menu still opens but its
            // items do nothing.
            overflowMenu.setOnMenuItemClickListener(overflowListener);
            songInfo = new NowPlayingSong();
            // Every step below depends on this load of the song at position.
            songInfo.load(getContext(), ((NowPlayingActivity) getActivity()).songs, position);

            // A song already in favorites gets favorite_no and any other song gets favorite_yes;
            // the touch handler uses the same mapping after toggling.
            if (app.getFavorites().isFavorite(songInfo.getSongId()))
                favoriteButton.setImageResource(R.drawable.favorite_no);
            else
                favoriteButton.setImageResource(R.drawable.favorite_yes);

            if (styleEnabled) {
                // Mode 2 replaces the song's own art with cover bytes saved in ShortcutStore; any
                // other value loads the song's art.
                int defaultImageMode = ShortcutStore.getInt(getContext(), "STYLE_NOW_IMAGE_DEFAULT");
                if (defaultImageMode == 2) {
                    // A custom default cover was saved as bytes; style 2 shows it cropped to a circle
                    if(style==2) {
                        Bitmap cover= null;
                        try {
                            // A decode failure and a null bitmap both leave the built-in
                            // defaultCover visible instead.
                            cover = ImageUtils.getCircleBitmap(ImageUtils.decodeBitmap(ShortcutStore.getBlob(getContext(), "NOW_IMMAGE_CIRCLE_BYTE")));
                            if(cover!=null){
                                defaultCover.setVisibility(View.GONE);
                                coverArt.setImageBitmap(cover);
                            }else{defaultCover.setVisibility(View.VISIBLE);}
                        }catch (Exception e){defaultCover.setVisibility(View.VISIBLE);}
                    } else{
                        try {
                        // Style 1 uses a separate saved image, shown uncropped.
                        Bitmap cover = ImageUtils.decodeBitmap(ShortcutStore.getBlob(getContext(), "NOW_IMMAGE_FULL_BYTE"));
                        if(cover!=null){
                            defaultCover.setVisibility(View.GONE);
                            coverArt.setImageBitmap(cover);
                        }else{defaultCover.setVisibility(View.VISIBLE);}
                    }catch (Exception e){defaultCover.setVisibility(View.VISIBLE);}}
                } else {
                    // Loads asynchronously; the listener below decides the final look from style
                    // when the bitmap arrives.
                    ImageLoader.getInstance().displayImage(songInfo.getArtUri(), coverArt, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The unscaled bitmap is stored in songInfo before the style 2 scaling
                            // replaces the local reference.
                            songInfo.setArtBitmap(bitmap);
                            defaultCover.setVisibility(View.GONE);
                            if (style == 2) {
                                    // Scaling ignores aspect ratio: 1200x800 art is squeezed to
                                    // 500x500 before the circle crop.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
                                    bitmap = ImageUtils.getCircleBitmap(bitmap);
                                    coverArt.setImageBitmap(bitmap);
                                } else {
                                coverArt.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // The failure placeholder depends on style: def_now31 for style 2 and
                            // def_lock2 for style 1.
                            if (style == 2)
                                defaultCover.setImageResource(R.drawable.def_now31);
                            else
                                defaultCover.setImageResource(R.drawable.def_lock2);
                            defaultCover.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            } else {
                // Same loader as the styled path; style is always 2 in this branch, so the circle
                // crop branch is the one that runs.
                ImageLoader.getInstance().displayImage(songInfo.getArtUri(), coverArt, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        songInfo.setArtBitmap(bitmap);
                        defaultCover.setVisibility(View.GONE);
                        if (style == 2) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
                            bitmap = ImageUtils.getCircleBitmap(bitmap);
                            coverArt.setImageBitmap(bitmap);
                        } else {
                            coverArt.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (style == 2)
                            defaultCover.setImageResource(R.drawable.def_now31);
                        else
                            defaultCover.setImageResource(R.drawable.def_lock2);
                        defaultCover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            // Reads title and artist from the file's tags, falling back to the stored song info
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> tagReader = new AsyncTask<Void, Void, Void>() {
                // These stay empty when reading fails, which onPostExecute treats as having no
                // tags.
                String title = "", artist = "";
                @Override
                protected Void doInBackground(Void... voids) {
                    // Runs off the main thread because the tag library reads the audio file from
                    // disk.
                    File file = new File(songInfo.getPath());
                    try {
                        org.jaudiotagger.audio.AudioFile audioFile = AudioFileIO.read(file);
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                        title = tag.getFirst(FieldKey.TITLE);
                        artist = tag.getFirst(FieldKey.ARTIST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        // Only the title decides the branch. An empty title shows the stored title
                        // and "artist - album"; a non-empty one shows the tag title and tag
                        // artist, so a tag artist of "" leaves the artist line blank.
                        if (title.equalsIgnoreCase("")) {
                            try {
                                titleView.setText(songInfo.getTitle());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Used only when the stored title cannot be read.
                                titleView.setText("UnknownSong");
                            }
                            artistView.setText(songInfo.getArtist() + " - " +
                                    songInfo.getAlbum());
                        } else {
                            titleView.setText(title);
                            artistView.setText(artist);
                        }
                            titleView.setSelected(true);
                            artistView.setSelected(true);

                    }catch(Exception e){
                        titleView.setText(songInfo.getTitle());
                        artistView.setText(songInfo.getArtist() + " - " +
                                songInfo.getAlbum());
                        e.printStackTrace();
                    }

                }
            };
            // Finishes after onCreateView has returned, so the texts change after the page is
            // first shown.
            tagReader.execute();
        }catch (Exception e){e.printStackTrace();}
        // Selection is set here and set again in onPostExecute after the text changes.
        titleView.setSelected(true);
        artistView.setSelected(true);
        // Attached outside the try, so the overflow button works even when loading the song
        // failed.
        overflowButton.setOnClickListener(overflowClickListener);
        return rootView;
    }

    /**
     * Press feedback: down scales to 1.2 over 70 ms, up or cancel returns to 1 over 400 ms, both
     * with PressInterpolator. The listener consumes every event, so the favorite action runs here
     * on release rather than through a click listener.
     */
    private void setupTouchAnimation(View view) {
        Interpolator interpolator = new PressInterpolator();

        view.setOnTouchListener(new View.OnTouchListener() {
            long downTime;
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();
                        // ViewPropertyAnimator starts on its own, so no start() call is needed.
                        v.animate()
                                .scaleX(1.2f)
                                .scaleY(1.2f)
                                .setDuration(70)
                                .setInterpolator(interpolator);
                        break;
                    // a touch taken over by the pager shrinks the button back too
                    case MotionEvent.ACTION_CANCEL:
                        v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(400)
                                .setInterpolator(interpolator);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(400)
                                .setInterpolator(interpolator);
                        // Holds the favorite state read back after the toggle and is sent to the
                        // service as "is_love".
                        boolean isFav;
                        // Toggles the current song's favorite state and tells the service to refresh its UI
                        if (v.getId() == R.id.favorite_song) {
                            try {
                                // Acts on this page's song. The icon is then set from the favorite
                                // state read back after the toggle.
                                app.getFavorites().toggleFavorite(((NowPlayingActivity) getActivity()).songs.get(position));
                                if (app.getFavorites().isFavorite(songInfo.getSongId())) {
                                    favoriteButton.setImageResource(R.drawable.favorite_no);
                                    isFav = true;
                                } else {
                                    favoriteButton.setImageResource(R.drawable.favorite_yes);
                                    isFav = false;
                                }
                                // Asks MainService, through the UPDATE_FAVORITE_UI action, to
                                // update its own favorite display to match.
                                Intent favoriteUpdate = new Intent(getContext(), MainService.class);
                                favoriteUpdate.setAction("UPDATE_FAVORITE_UI");
                                favoriteUpdate.putExtra("is_love", isFav);
                                getActivity().startService(favoriteUpdate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    // ACTION_UP falls through into default, which only breaks; moves and other
                    // actions change nothing.
                    default:
                        break;
                }

                // Returning true keeps the rest of the gesture coming to this listener, so the
                // later up or cancel arrives here.
                return true;
            }
        });
    }
}
