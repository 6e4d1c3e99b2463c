package com.welvirel.tl.player.edgemusic.network;

import com.welvirel.tl.player.edgemusic.network.response.AlbumResponse;
import com.welvirel.tl.player.edgemusic.network.response.ArtistResponse;
import com.welvirel.tl.player.edgemusic.network.response.SearchResponse;

import d.b_2;
import d.c.o;
import d.c.t;
import d.c.x;

/**
 * Last.fm data requests and URL-based search
 */

public interface LastFmService {

    /**
     * The method and format=json are fixed in the path. The artist name is added under the key
     * "artist".
     */
    @o(a = "?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json")
    b_2<ArtistResponse> getArtistInfo(@t(a = "artist") String artist);

    /**
     * The album and artist names are each added under their own key. Both are needed to pick one
     * album.
     */
    @o(a = "?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json")
    b_2<AlbumResponse> getAlbumInfo(@t(a = "album") String album,
                                              @t(a = "artist") String artist);

    /**
     * This has no fixed path. The full URL comes from url on each call, and term and entity are
     * added under those keys.
     */
    @o
    b_2<SearchResponse> search(@x String url, @t(a = "term") String term,
                                         @t(a = "entity") String entity);

}
