/*
 * Caches typefaces by name in a static map guarded by its own lock, so concurrent callers load
 * each asset once and then share the same Typeface.
 */
package com.welvirel.tl.player.edgemusic.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts in assets/ by name (without ".ttf") and keeps each one once loaded.
 */
public class FontLoader {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String name) {
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                // For example, the name roboto loads roboto.ttf from assets.
                typeface = Typeface.createFromAsset(context.getAssets(), name + ".ttf");
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
