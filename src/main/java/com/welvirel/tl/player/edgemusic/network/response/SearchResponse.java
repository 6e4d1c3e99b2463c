package com.welvirel.tl.player.edgemusic.network.response;

import java.util.List;

/**
 * Search response
 */
public class SearchResponse {

    /**
     * Each entry in "results" becomes one SearchResult.
     */
    @com.a.a.a.c_2(a = "results")
    public List<SearchResult> results;

    public static class SearchResult {

        @com.a.a.a.c_2(a = "artworkUrl100")
        public String artworkUrl;

        @com.a.a.a.c_2(a = "primaryGenreName")
        public String genreName;

        @com.a.a.a.c_2(a = "collectionName")
        public String collectionName;

        @com.a.a.a.c_2(a = "artistName")
        public String artistName;

        /**
         * Kept as the raw string and not parsed here.
         */
        @com.a.a.a.c_2(a = "releaseDate")
        public String releaseDate;

        /**
         * trackCount and trackNumber are ints, so they stay 0 when never set.
         */
        @com.a.a.a.c_2(a = "trackCount")
        public int trackCount;

        @com.a.a.a.c_2(a = "trackName")
        public String trackName;

        @com.a.a.a.c_2(a = "trackNumber")
        public int trackNumber;
    }

}
