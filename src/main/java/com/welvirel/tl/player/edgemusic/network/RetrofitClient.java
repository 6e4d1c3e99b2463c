/*
 * Builds one Retrofit instance lazily on the first call and returns it on every later call. Its
 * OkHttp client has 30 second connect and read timeouts and runs CacheInterceptor on each call.
 */
package com.welvirel.tl.player.edgemusic.network;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

/**
 * Retrofit client
 */
public class RetrofitClient {

    private static Retrofit client;

    public static Retrofit getClient() {
        if (client == null) {
            // Relative paths in LastFmService resolve against the base URL set here. Gson converts
            // response bodies, and the RxJava2 adapter lets interfaces return Rx types alongside
            // plain Call.
            client = new Retrofit.Builder()
                    .client(
                            new OkHttpClient.Builder()
                                    .connectTimeout(30L, TimeUnit.SECONDS)
                                    .readTimeout(30L, TimeUnit.SECONDS)
                                    .addInterceptor(new CacheInterceptor())
                                    .build()
                    )
                    .baseUrl("http://ws.audioscrobbler.com/2.0/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
        }

        return client;
    }

}
