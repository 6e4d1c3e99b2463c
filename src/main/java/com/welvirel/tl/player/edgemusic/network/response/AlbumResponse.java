/*
 * Gson target for album info JSON. The album object's image array becomes a list whose entries
 * keep only the string under "#text"; keys missing from the JSON leave fields null.
 */
package com.welvirel.tl.player.edgemusic.network.response;

import java.util.ArrayList;

/**
 * Album response
 */
public class AlbumResponse {

    @com.google.gson.annotations.SerializedName("album")
    public Album album;

    public static class Album {

        @com.google.gson.annotations.SerializedName("image")
        public ArrayList<AlbumImage> images;

    }

    public static class AlbumImage {

        @com.google.gson.annotations.SerializedName("#text")
        public String text;

    }

}
