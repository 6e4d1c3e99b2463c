package com.welvirel.tl.player.edgemusic.network.response;

import java.util.ArrayList;

/**
 * Album response
 */
public class AlbumResponse {

    /**
     * Maps the top-level "album" object of the JSON body.
     */
    @com.a.a.a.c_2(a = "album")
    public Album album;

    public static class Album {

        @com.a.a.a.c_2(a = "image")
        public ArrayList<AlbumImage> images;

    }

    public static class AlbumImage {

        /**
         * The JSON key is literally "#text", so the field needs its own Java name.
         */
        @com.a.a.a.c_2(a = "#text")
        public String text;

    }

}
