package com.welvirel.tl.player.edgemusic.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import b.ac;
import b.u;

import com.welvirel.tl.player.edgemusic.Common;

import java.io.IOException;

/**
 * Cache interceptor
 */
public class CacheInterceptor implements u {

    /**
     * Returns false when there is no active network or it is not connected. Common.getInstance()
     * must already be set, or the cast and lookup fail.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Common.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    @Override
    public ac a(u.a_2 chain) throws IOException {
        ac originalResponse = chain.a(chain.a().e()
                .a("Cache-Control", "public, max-stale=" + 60 * 60 * 24 * 28).a());
        // Adds max-age=600, which gives cached copies ten minutes of freshness.
        return originalResponse.i()
                .a("Cache-Control", "max-age=600").a();
    }

}
