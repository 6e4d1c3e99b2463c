/*
 * blur scales the source down and copies it into a mutable ARGB_8888 bitmap. It reads the pixels
 * into an array and runs three rounds of boxBlur. Each round is a horizontal pass into buffer and
 * a vertical pass back into pixels, so pixels holds the result after every round. Repeating a box
 * blur three times gives a smoother, Gaussian-like result.
 */
package com.welvirel.tl.player.edgemusic.edge.model;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: it is scaled by scale (0.1 gives a tenth of each side), then three box-blur
 * passes of the given radius run over rows and columns. Returns the small blurred bitmap, or null
 * for a null source.
 */
public class BitmapBlur {

    public static Bitmap blur(Bitmap source, float scale, int radius) {
        if (source == null) {
            return null;
        }
        // Never below 1 pixel. For example, a side of 4 at scale 0.1 rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 0 or less returns only the scaled copy.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // Horizontal pass: lines are rows of width pixels, neighbours are 1 apart and rows
            // start width apart.
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            // Vertical pass: lines are columns of height pixels, neighbours are width apart and
            // columns start 1 apart.
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: lines of length
     * count, step apart inside a line and lineStep apart from one line to the next.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends, so edge pixels average fewer values. For
                // example, with radius 2, i = 0 averages 3 pixels and n is 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255 even when the sign bit is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division rounds each channel's average down.
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
