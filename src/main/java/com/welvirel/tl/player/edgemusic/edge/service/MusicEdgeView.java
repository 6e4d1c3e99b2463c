/*
 * Inflates the given layout and finds the card, texts and buttons in it. It then applies the saved
 * theme, opacity and edge side from ShortcutStore and calls refresh. Play, next and previous go to
 * the app's playback controller. The favourite button toggles the song in FavoritesHelper and then
 * reads the state back. refresh takes the song from the running service, or else from the saved
 * queue and saved position. The other methods only set texts, labels and the card's look. The
 * subclass MusicMainView passes its own layout through the protected constructor.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ThemeColor;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import java.util.ArrayList;

/**
 * The panel's first page: the current song with previous, play/pause, next and favourite, on a
 * card in the theme colour and opacity chosen on the EDGE tab.
 */
public class MusicEdgeView extends LinearLayout implements View.OnClickListener {
    View card;
    TextView titleText, durationText;
    Button playButton, favoriteButton;

    public MusicEdgeView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.music_edge_view);
    }

    /**
     * Any layout passed here must hold all the ids below, since the lookups are used without
     * checks.
     */
    protected MusicEdgeView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, layout, this);
        card = findViewById(R.id.music_card);
        titleText = findViewById(R.id.music_title);
        durationText = findViewById(R.id.music_duration);
        playButton = findViewById(R.id.music_play);
        favoriteButton = findViewById(R.id.music_favorite);
        playButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);
        findViewById(R.id.music_previous).setOnClickListener(this);
        setTheme(ShortcutStore.getString(context, "KEY_BAR_THEME"));
        int opacity = ShortcutStore.getInt(context, "KEY_OPACITY_THEME");
        // A stored value of -1993 is replaced by 96 percent.
        setOpacity(opacity == -1993 ? 96 : opacity);
        // Case is ignored, so "RIGHT" counts too. Any other value puts the card on the left.
        setEdgeOnRight(ShortcutStore.getString(context, "SET_EDGE_DIRECTION").equalsIgnoreCase("right"));
        refresh();
    }

    @Override
    public void onClick(View view) {
        Common app = Common.getInstance();
        int id = view.getId();
        if (id == R.id.music_play) {
            app.getPlaybackController().togglePlayback();
        } else if (id == R.id.music_next) {
            app.getPlaybackController().playNext();
        } else if (id == R.id.music_previous) {
            app.getPlaybackController().playPrevious();
        } else if (id == R.id.music_favorite && app.isServiceRunning() && app.getService().getCurrentSong() != null) {
            app.getFavorites().toggleFavorite(app.getService().getCurrentSong());
            // The label is set from the stored state after the toggle rather than just flipped.
            setFavorite(app.getFavorites().isFavorite(app.getService().getCurrentSong().songId));
        }
    }

    /**
     * Reads the playing song from the music service, when it runs; else the saved song, which Play
     * resumes.
     */
    public void refresh() {
        Common app = Common.getInstance();
        // When Common.getInstance() returns null, the view keeps what it shows.
        if (app == null) {
            return;
        }
        boolean running = app.isServiceRunning();
        ArrayList<Song> songs = running ? app.getService().getSongList() : app.getDatabaseHelper().getSavedQueue();
        int index = running ? app.getService().getCurrentIndex()
                : Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0);
        // An empty queue or a stale saved position leaves the view unchanged instead of throwing.
        if (index < 0 || index >= songs.size()) {
            return;
        }
        Song song = songs.get(index);
        // Without a running service the button always shows Play.
        updateMusicStateWithFlag(running && app.getService().getMediaPlayer().isPlaying(),
                song.title + " - " + song.artist, app.getFavorites().isFavorite(song.songId));
        setDurationText(Common.formatDuration((int) song.duration));
    }

    /** Opacity in percent. */
    public void setOpacity(int opacity) {
        // Percent is mapped to 0..255 and clamped. For example, 96 gives 96 × 255 / 100 = 244.
        // mutate keeps the change off other users of the same drawable.
        card.getBackground().mutate().setAlpha(Math.max(0, Math.min(255, opacity * 255 / 100)));
    }

    /** A theme value of R.array.theme_values. */
    public void setTheme(String theme) {
        ((GradientDrawable) card.getBackground().mutate()).setColor(new ThemeColor(getContext(), ImageUtils.getThemeType(theme)).getColor());
        // The title colour comes from the same theme type, and the duration copies it so both
        // texts match.
        titleText.setTextColor(ImageUtils.getItemTextColor(getContext(), ImageUtils.getThemeType(theme)));
        durationText.setTextColor(titleText.getCurrentTextColor());
    }

    /** True when the edge is on the right. */
    public void setEdgeOnRight(boolean right) {
        // END or START gravity keeps the card against the side the edge is on.
        setGravity(right ? Gravity.END : Gravity.START);
    }

    public void updateMusicState(boolean playing, String text) {
        playButton.setText(playing ? R.string.edge_pause : R.string.edge_play);
        // A null text leaves the title as it is, which reset relies on.
        if (text != null) {
            titleText.setText(text);
        }
    }

    public void updateMusicStateWithFlag(boolean playing, String text, Boolean isFavorite) {
        updateMusicState(playing, text);
        // A null flag counts as not favourite.
        setFavorite(isFavorite != null && isFavorite);
    }

    public void setDurationText(String text) {
        durationText.setText(text);
    }

    public void setFavorite(boolean isFavorite) {
        favoriteButton.setText(isFavorite ? R.string.edge_favorite_on : R.string.edge_favorite_off);
    }

    /**
     * Clears the song texts and button labels but keeps theme, opacity and side.
     */
    public void reset() {
        titleText.setText("");
        durationText.setText("");
        updateMusicState(false, null);
        setFavorite(false);
    }

    public void resumeAnimation() {
        // Selection is what lets a marquee TextView scroll. MusicMainView.pauseAnimation clears
        // it.
        titleText.setSelected(true);
    }
}
