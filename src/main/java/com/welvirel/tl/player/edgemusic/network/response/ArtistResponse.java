/*
 * Gson target for artist info JSON. The artist object's image array becomes a list whose entries
 * keep only the string under "#text"; keys missing from the JSON leave fields null.
 */
package com.welvirel.tl.player.edgemusic.network.response;

import java.util.ArrayList;

/**
 * Artist response
 */

public class ArtistResponse {

    @com.google.gson.annotations.SerializedName("artist")
    public Artist artist;

    public static class Artist {

        @com.google.gson.annotations.SerializedName("image")
        public ArrayList<ArtistImage> images;

    }

    public static class ArtistImage {

        @com.google.gson.annotations.SerializedName("#text")
        public String text;

    }

}
