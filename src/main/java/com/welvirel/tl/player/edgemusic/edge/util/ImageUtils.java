/*
 * Stateless static helpers. They cover screen metrics and dp conversion, JPEG byte round trips for
 * stored images, and circle and rounded-corner shaping of bitmaps. They also read a layout's
 * stored background and opacities from ShortcutStore and check for and start MainService. The
 * theme methods share one index: getThemeIndex maps a value to its position in theme_values, and
 * getThemeColor and the item colour methods read theme_colors at that same position.
 */
package com.welvirel.tl.player.edgemusic.edge.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Image, screen and theme helpers shared by the skin screens, the edge panel and the now-playing
 * page. Stored bitmaps are JPEG bytes (ShortcutStore blobs): encodeBitmap writes them and
 * decodeBitmap reads them back.
 */
public class ImageUtils {

    /**
     * Display.getSize reports the area adjusted for system decorations, so it can leave out bars
     * such as the navigation bar; getNavigationBarHeight gives that height separately.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5 dp at density 3 gives 4.5, which is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Returns null for null or undecodable bytes. */
    public static Bitmap decodeBitmap(byte[] data) {
        // Empty arrays are turned away before the decoder is ever called.
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray gives null when the bytes are not an image format it can read.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Gives the same result as decodeBitmap, under a second name.
     */
    public static Bitmap decodeBlob(byte[] data) {
        return decodeBitmap(data);
    }

    /** Returns null for a null bitmap. */
    public static byte[] encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100. JPEG stores no alpha channel, so transparency is lost on the way
        // through encodeBitmap and decodeBitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name at run time. An id of 0 means there is no
        // such resource, and 0 pixels is returned.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Crops the centre square of the bitmap to a circle; null stays null. */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The side is the shorter edge: a 300x200 bitmap gives a 200x200 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so the middle square lines up with the output. For 300x200 the source
        // moves 50 px left and 0 px up, so its columns 50 to 249 are drawn.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only pixels inside the circle are painted; the corners stay transparent, because a new
        // ARGB_8888 bitmap starts fully transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** Album grid art: the bitmap with rounded corners. */
    public static Bitmap processBitmap(Bitmap bitmap) {
        // The output keeps the source size, so the rounded rect below covers the source exactly
        // and CLAMP never has to extend it.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The corner radius is a twentieth of the width: art 400 px wide gets 20 px corners, the
        // same on both axes.
        float radius = bitmap.getWidth() / 20f;
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Shows a layout's saved background (IMAGE_<layout> id, _URI or _BITMAP, in that order, the
     * keys PreviewSkinActivity writes; "MUSIC_LAYOUT" gives the ones MainActivity reads) in bg,
     * its OPA_<layout> on bg and its ALPHA_<layout> on floatBg.
     * Without a saved background bg keeps its layout image.
     */
    public static void applyFloatBackground(Context context, String layout, ImageView bg, View floatBg) {
        // A positive IMAGE_<layout> is a drawable resource id and wins over the URI and bitmap
        // keys.
        if (ShortcutStore.getInt(context, "IMAGE_" + layout) > 0) {
            bg.setImageResource(ShortcutStore.getInt(context, "IMAGE_" + layout));
        } else if (!ShortcutStore.getString(context, "IMAGE_" + layout + "_URI").equalsIgnoreCase("")) {
            bg.setImageURI(Uri.parse(ShortcutStore.getString(context, "IMAGE_" + layout + "_URI")));
        } else if (ShortcutStore.getBlob(context, "IMAGE_" + layout + "_BITMAP") != null) {
            bg.setImageBitmap(decodeBitmap(ShortcutStore.getBlob(context, "IMAGE_" + layout + "_BITMAP")));
        }
        // ALPHA_ and OPA_ are divided by 100, so a stored 40 becomes alpha 0.4f. A stored -1993
        // leaves that view's alpha as it was.
        int alpha = ShortcutStore.getInt(context, "ALPHA_" + layout);
        if (alpha != -1993) {
            floatBg.setAlpha(alpha / 100.0f);
        }
        int opacity = ShortcutStore.getInt(context, "OPA_" + layout);
        if (opacity != -1993) {
            bg.setAlpha(opacity / 100.0f);
        }
    }

    public static Intent createPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wrapping the intent in a chooser lists the apps that can supply an image, under the
        // title "Select source".
        return Intent.createChooser(intent, "Select source");
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name among the services the ActivityManager reports, so
        // a class with the same simple name in another package does not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    /** Index of a theme value (KEY_BAR_THEME) in R.array.theme_values; 0 when not found. */
    public static int getThemeIndex(Context context, String theme) {
        // indexOf compares with equals, so the match is exact and case sensitive. An unknown or
        // null theme gives -1, which is returned as 0, the first theme.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.theme_values)).indexOf(theme);
        return index < 0 ? 0 : index;
    }

    public static int getThemeType(String theme) {
        // Uses the application instance from Common, so callers need no context.
        return getThemeIndex(Common.getInstance(), theme);
    }

    /** The colour of theme index (R.array.theme_colors, in theme_values order). */
    public static int getThemeColor(Context context, int index) {
        int[] colors = context.getResources().getIntArray(R.array.theme_colors);
        // Clamps the index into the array: -1 reads the first colour, and an index past the end
        // reads the last.
        return colors[Math.max(0, Math.min(index, colors.length - 1))];
    }

    /**
     * The list position is used directly as the theme index, so row n shows the colour of theme n.
     */
    public static int getItemBackgroundColor(Context context, int position) {
        return getThemeColor(context, position);
    }

    /** Black on light theme colours, white on dark ones. */
    public static int getItemTextColor(Context context, int position) {
        int color = getThemeColor(context, position);
        // A weighted sum of the channels, from 0 to 255. Pure yellow (255,255,0) scores about 226
        // and gets black text; pure blue scores about 29 and gets white.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }
}
