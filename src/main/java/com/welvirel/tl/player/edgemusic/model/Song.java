/*
 * Plain song record: one constructor fills all the public fields, and clone makes a field-by-field
 * copy.
 */
package com.welvirel.tl.player.edgemusic.model;

/**
 * Song model
 */

public class Song implements Cloneable {

    public long songId;
    public String title;
    public String album;
    public long albumId;
    public String artist;
    public long artistId;
    public String path;
    public int trackNumber;
    public long duration;

    public Song (long songId, String title, String album, long albumId,
                            String artist, long artistId, String path, int trackNumber, long duration){
        this.songId = songId;
        this.title = title;
        this.album = album;
        this.albumId = albumId;
        this.artist = artist;
        this.artistId = artistId;
        this.path = path;
        this.trackNumber = trackNumber;
        this.duration = duration;
    }
    /**
     * Object.clone copies each field, and all of them are primitives or immutable Strings, so the
     * copy shares nothing mutable. Because Song implements Cloneable, the declared exception is
     * not thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
