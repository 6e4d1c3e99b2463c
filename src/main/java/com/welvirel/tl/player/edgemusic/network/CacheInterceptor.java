/*
 * OkHttp interceptor that lets each request accept cached responses up to 28 days stale, and marks
 * each response it returns as fresh for 600 seconds.
 */
package com.welvirel.tl.player.edgemusic.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Interceptor;
import okhttp3.Response;

import com.welvirel.tl.player.edgemusic.Common;

import java.io.IOException;

/**
 * Cache interceptor
 */
public class CacheInterceptor implements Interceptor {

    /**
     * Returns false when there is no active network; it depends on Common.getInstance() returning
     * the application.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Common.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request().newBuilder()
                .header("Cache-Control", "public, max-stale=" + 60 * 60 * 24 * 28).build());
        // Overwrites the server's Cache-Control, so the cache treats the stored copy as fresh for
        // ten minutes.
        return originalResponse.newBuilder()
                .header("Cache-Control", "max-age=600").build();
    }

}
