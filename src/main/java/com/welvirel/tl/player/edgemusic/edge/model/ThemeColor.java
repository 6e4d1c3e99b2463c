/*
 * Looks up the theme colour once, through ImageUtils.getThemeColor, when constructed. getColor
 * returns that stored value, so a changed theme needs a new instance.
 */
package com.welvirel.tl.player.edgemusic.edge.model;

import android.content.Context;

import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

/**
 * Colour of an edge panel theme; the type is the theme's index in R.array.theme_values.
 */
public class ThemeColor {
    private final int color;

    public ThemeColor(Context context, int type) {
        color = ImageUtils.getThemeColor(context, type);
    }

    public int getColor() {
        return color;
    }
}
