/*
 * A plain holder with public mutable fields, all three set by its one constructor.
 */
package com.welvirel.tl.player.edgemusic.model;

/**
 * An album of the library: its title, and its artist as the subtitle.
 */
public class Album {

    public long id;
    public String title;
    public String subtitle;

    public Album(long id, String title, String subtitle) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }
}
