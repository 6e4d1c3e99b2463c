package com.welvirel.tl.player.edgemusic.network;

import b.x;

import d.a.a.h;
import d.n;

import java.util.concurrent.TimeUnit;

/**
 * Retrofit client
 */
public class RetrofitClient {

    private static n client;

    /**
     * Built on the first call and reused by every later call.
     */
    public static n getClient() {
        if (client == null) {
            client = new n.a_2()
                    .a(
                            new x.a_2()
                                    .a(30L, TimeUnit.SECONDS)
                                    .b(30L, TimeUnit.SECONDS)
                                    .a(new CacheInterceptor())
                                    .a()
                    )
                    .a("http://ws.audioscrobbler.com/2.0/")
                    .a(h.a())
                    .a(d.b.a.a_2.a())
                    .a();
        }

        return client;
    }

}
