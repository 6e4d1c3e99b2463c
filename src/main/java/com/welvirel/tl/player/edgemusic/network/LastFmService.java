/*
 * Retrofit interface. Both info calls POST to the client's base URL with method, key and format
 * already in the query string, adding artist and album as query parameters. search POSTs to
 * whatever URL it is given, with term and entity appended.
 */
package com.welvirel.tl.player.edgemusic.network;

import com.welvirel.tl.player.edgemusic.network.response.AlbumResponse;
import com.welvirel.tl.player.edgemusic.network.response.ArtistResponse;
import com.welvirel.tl.player.edgemusic.network.response.SearchResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Last.fm data requests and URL-based search
 */

public interface LastFmService {

    @POST("?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json")
    Call<ArtistResponse> getArtistInfo(@Query("artist") String artist);

    @POST("?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json")
    Call<AlbumResponse> getAlbumInfo(@Query("album") String album,
                                              @Query("artist") String artist);

    @POST
    Call<SearchResponse> search(@Url String url, @Query("term") String term,
                                         @Query("entity") String entity);

}
