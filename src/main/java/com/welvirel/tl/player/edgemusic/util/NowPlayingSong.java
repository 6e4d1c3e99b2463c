/*
 * Holds one song picked from a queue by position and exposes its id, path, tags and album-art URI.
 * Every getter reads that song, so load must run first. A bitmap can be attached to it once the
 * art is loaded.
 */
package com.welvirel.tl.player.edgemusic.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;

import java.util.ArrayList;

/**
 * The song one now-playing page shows, taken from the page's position in the queue.
 */
public class NowPlayingSong {

    private Song song;
    private Bitmap artBitmap;

    public void load(Context context, ArrayList<Song> songs, int position) {
        // A position outside the list throws IndexOutOfBoundsException and leaves the previous
        // song in place.
        song = songs.get(position);
    }

    public long getSongId() {
        return song.songId;
    }

    /**
     * The media library's album art of the song, as an image loader URI.
     */
    public String getArtUri() {
        return AlbumArtHelper.getAlbumArtUri(song.albumId).toString();
    }

    public void setArtBitmap(Bitmap artBitmap) {
        this.artBitmap = artBitmap;
    }

    public String getPath() {
        return song.path;
    }

    public String getTitle() {
        return song.title;
    }

    public String getArtist() {
        return song.artist;
    }

    public String getAlbum() {
        return song.album;
    }
}
