/*
 * A plain holder with public mutable fields set by its constructor; songCount and albumCount are
 * this artist's totals.
 */
package com.welvirel.tl.player.edgemusic.model;

/**
 * An artist of the library with its numbers of songs and albums.
 */
public class Artist {

    public long id;
    public String name;
    public int songCount;
    public int albumCount;

    public Artist(long id, String name, String albumArt, int songCount, int albumCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
