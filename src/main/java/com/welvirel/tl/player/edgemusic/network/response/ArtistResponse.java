package com.welvirel.tl.player.edgemusic.network.response;

import java.util.ArrayList;

/**
 * Artist response
 */

public class ArtistResponse {

    /**
     * Maps the top-level "artist" object of the JSON body.
     */
    @com.a.a.a.c_2(a = "artist")
    public Artist artist;

    public static class Artist {

        @com.a.a.a.c_2(a = "image")
        public ArrayList<ArtistImage> images;

    }

    public static class ArtistImage {

        /**
         * The JSON key is literally "#text", so the field needs its own Java name.
         */
        @com.a.a.a.c_2(a = "#text")
        public String text;

    }

}
