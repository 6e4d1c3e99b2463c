/*
 * Gson target for a search reply. Each entry of the results array maps to a SearchResult holding
 * artwork URL, genre, collection, artist, release date, track name, track count and track number.
 */
package com.welvirel.tl.player.edgemusic.network.response;

import java.util.List;

/**
 * Search response
 */
public class SearchResponse {

    @com.google.gson.annotations.SerializedName("results")
    public List<SearchResult> results;

    public static class SearchResult {

        @com.google.gson.annotations.SerializedName("artworkUrl100")
        public String artworkUrl;

        @com.google.gson.annotations.SerializedName("primaryGenreName")
        public String genreName;

        @com.google.gson.annotations.SerializedName("collectionName")
        public String collectionName;

        @com.google.gson.annotations.SerializedName("artistName")
        public String artistName;

        @com.google.gson.annotations.SerializedName("releaseDate")
        public String releaseDate;

        /**
         * int fields stay 0 when the key is missing, while the String fields stay null.
         */
        @com.google.gson.annotations.SerializedName("trackCount")
        public int trackCount;

        @com.google.gson.annotations.SerializedName("trackName")
        public String trackName;

        @com.google.gson.annotations.SerializedName("trackNumber")
        public int trackNumber;
    }

}
