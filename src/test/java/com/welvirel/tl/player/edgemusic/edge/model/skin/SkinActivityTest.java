/*
 * Drives SkinActivity's background picker with native graphics: a section button picks which
 * screen is being skinned, and grid cells then open PreviewSkinActivity, start a download or
 * report a default background. Done in the preview writes image, bitmap and alpha keys to
 * ShortcutStore and Preferences. The tests read those keys back, or open NowPlayingActivity,
 * MainActivity and a ServiceViewPager to see the saved picture applied. Work that finishes on
 * other threads, such as blurring, image loading and downloads, is waited for with await, which
 * idles the main looper between polls.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.service.ServiceViewPager;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets a freshly started SkinActivity.
     */
    private final SkinActivity skin = start();

    private static SkinActivity start() {
        // a device creates the manifest's providers at start; Robolectric only on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.welvirel.tl.player.edgemusic.com.squareup.picasso");
        return Robolectric.buildActivity(SkinActivity.class).setup().get();
    }

    /** Taps a grid cell the way the user does: through the cell view the adapter builds. */
    private Intent tapCell(int position) {
        // getView with a null convertView builds a fresh cell whose own listener handles the
        // click; the returned intent is null when the click started nothing.
        GridView grid = skin.findViewById(R.id.grid_view);
        grid.getAdapter().getView(position, null, grid).performClick();
        return shadowOf(skin).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, so about 5 s; sleeping gives other threads time,
        // idle() runs what they posted to the main looper, and the final assert fails the test on
        // timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T confirm(Class<T> screen, Intent intent, int alpha) {
        // The alpha bar is set before Done, so its value is the one saved.
        T preview = Robolectric.buildActivity(screen, intent).setup().get();
        ((SeekBar) preview.findViewById(R.id.sb_alpha)).setProgress(alpha);
        preview.findViewById(R.id.done_btn).performClick();
        return preview;
    }

    private static int pictureWidth(ImageView view) {
        // Assumes the view holds a BitmapDrawable; the width tells which bitmap is shown, such as
        // 60 for the downloaded 60 × 100 picture.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void bundledPictureThenDefaultBackgroundForTheMainScreen() throws Exception {
        // The music layout section makes cell 2 a TYPE_LAYOUT 1 preview, and Done saves it as
        // R.drawable.bg3 with alpha 70.
        skin.findViewById(R.id.skin_music_layout).performClick();
        Intent toPreview = tapCell(2);
        assertEquals(1, toPreview.getIntExtra("TYPE_LAYOUT", 0));
        confirm(PreviewSkinActivity.class, toPreview, 70);
        // the keys MainActivity.onResume reads
        assertEquals(R.drawable.bg3, ShortcutStore.getInt(skin, "IMAGE_MUSIC_LAYOUT"));
        assertEquals(70, ShortcutStore.getInt(skin, "ALPHA_MUSIC_LAYOUT"));
        // a bar touched, then Cancel: nothing is saved
        PreviewSkinActivity cancelled = Robolectric.buildActivity(PreviewSkinActivity.class, tapCell(2)).setup().get();
        cancelled.onStartTrackingTouch(cancelled.findViewById(R.id.sb_blur));
        cancelled.findViewById(R.id.cancle_btn).performClick();
        assertEquals(70, ShortcutStore.getInt(skin, "ALPHA_MUSIC_LAYOUT"));

        // Cell 1 starts its activity asynchronously, so the intent is awaited instead of taken
        // from tapCell's return value.
        tapCell(1);
        await(() -> shadowOf(skin).peekNextStartedActivity() != null);
        Intent defaultBg = shadowOf(skin).getNextStartedActivity();
        assertEquals("ACTION_DEF_BG", defaultBg.getAction());
        confirm(PreviewSkinActivity.class, defaultBg, 30);
        // A default background is stored as -1 in IMAGE_MUSIC_LAYOUT plus a bitmap blob, and
        // pos_image_check records cell 1.
        assertEquals(-1, ShortcutStore.getInt(skin, "IMAGE_MUSIC_LAYOUT"));
        assertNotNull(ImageUtils.decodeBitmap(ShortcutStore.getBlob(skin, "IMAGE_MUSIC_LAYOUT_BITMAP")));
        assertEquals(1, ShortcutStore.getInt(skin, "pos_image_check"));
    }

    @Test
    public void blurredPictureForTheEdgePanel() throws Exception {
        skin.findViewById(R.id.skin_edge).performClick();
        // Cell 3 in the edge section; the blur is applied on onStopTrackingTouch, and
        // selectedBitmap is set once it finishes.
        PreviewSkinActivity preview = Robolectric.buildActivity(PreviewSkinActivity.class, tapCell(3)).setup().get();
        SeekBar blur = preview.findViewById(R.id.sb_blur);
        blur.setProgress(10);
        preview.onStopTrackingTouch(blur);
        await(() -> preview.selectedBitmap != null);
        ((SeekBar) preview.findViewById(R.id.sb_opacity_sv)).setProgress(60);
        preview.findViewById(R.id.done_btn).performClick();
        // the keys ServiceViewPager and MainService read
        assertEquals(-1, ShortcutStore.getInt(skin, "IMAGE_EDGE_LAYOUT"));
        assertNotNull(ImageUtils.decodeBitmap(ShortcutStore.getBlob(skin, "IMAGE_EDGE_LAYOUT_BITMAP")));
        // The opacity bar's 60 is stored as the float BG_OPA.
        assertEquals(60f, Preferences.getInstance().getFloat(Preferences.PrefKey.BG_OPA, 0), 0);
        assertEquals("false", ShortcutStore.getString(skin, "SERVICE_ON"));
    }

    @Test
    public void doneRightAfterTheBlurSavesTheBlurredPicture() {
        skin.findViewById(R.id.skin_music_layout).performClick();
        PreviewSkinActivity preview = Robolectric.buildActivity(PreviewSkinActivity.class, tapCell(3)).setup().get();
        SeekBar blur = preview.findViewById(R.id.sb_blur);
        blur.setProgress(10);
        preview.onStopTrackingTouch(blur);
        // Done is tapped without awaiting selectedBitmap, yet a bitmap blob must still be saved,
        // so the save has to cope with a blur still running.
        preview.findViewById(R.id.done_btn).performClick();
        assertEquals(-1, ShortcutStore.getInt(skin, "IMAGE_MUSIC_LAYOUT"));
        assertNotNull(ImageUtils.decodeBitmap(ShortcutStore.getBlob(skin, "IMAGE_MUSIC_LAYOUT_BITMAP")));
    }

    @Test
    public void picturesForNowPlayingAndTheEdgeMainPageShowThere() throws Exception {
        skin.findViewById(R.id.skin_now_playing).performClick();
        // In the now-playing section, cell 2 with alpha 30 appears as the bg3 resource and a float
        // layer alpha of 0.3, that is 30 / 100.
        confirm(PreviewSkinActivity.class, tapCell(2), 30);
        NowPlayingActivity now = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        ImageView nowBg = now.findViewById(R.id.now_playing_bg);
        assertEquals(R.drawable.bg3, shadowOf(nowBg.getDrawable()).getCreatedFromResId());
        assertEquals(0.3f, now.findViewById(R.id.now_playing_float_bg).getAlpha(), 0.001f);

        skin.findViewById(R.id.skin_edge_main_screen).performClick();
        PreviewSkinActivity preview = Robolectric.buildActivity(PreviewSkinActivity.class, tapCell(3)).setup().get();
        SeekBar blur = preview.findViewById(R.id.sb_blur);
        blur.setProgress(10);
        preview.onStopTrackingTouch(blur);
        await(() -> preview.selectedBitmap != null);
        ((SeekBar) preview.findViewById(R.id.sb_opacity_sv)).setProgress(60);
        preview.findViewById(R.id.done_btn).performClick();
        // A new ServiceViewPager reads the saved edge main-screen keys, so main_page_bg shows the
        // blurred bitmap at alpha 0.6 from opacity 60.
        ServiceViewPager panel = new ServiceViewPager(skin.getApplication());
        skin.setContentView(panel); // the pages are built once the panel is in a window
        shadowOf(Looper.getMainLooper()).idle();
        ImageView mainBg = panel.findViewById(R.id.main_page_bg);
        assertTrue(mainBg.getDrawable() instanceof BitmapDrawable); // the blurred picture
        assertEquals(0.6f, mainBg.getAlpha(), 0.001f);
    }

    @Test
    public void galleryPictureGoesThroughTheCrop() throws Exception {
        // A 400 × 800 JPEG written to a temp file is returned as the gallery result through
        // onActivityResult with request code 200.
        File picture = File.createTempFile("picked", ".jpg");
        Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        skin.findViewById(R.id.skin_now_playing).performClick();
        skin.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, skin.findViewById(R.id.container_crop).getVisibility());
        // The crop view loads the picture off the main thread, so it is awaited before Crop is
        // tapped; 600 ms of looper time then lets the crop start the preview.
        await(() -> skin.cropView.getDrawable() != null);
        skin.findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent toPreview = shadowOf(skin).getNextStartedActivity();
        assertEquals("ACTION_CROP_BG", toPreview.getAction());
        assertEquals(2, toPreview.getIntExtra("TYPE_LAYOUT", 0));
        Bitmap crop = ImageUtils.decodeBitmap(ShortcutStore.getBlob(skin, "ACTION_CROP_BG"));
        // The stored crop is 320 × 640, keeping the picked picture's 1:2 ratio; the preview intent
        // carries ACTION_CROP_BG and TYPE_LAYOUT 2 for the now-playing section.
        assertEquals(320, crop.getWidth());
        assertEquals(640, crop.getHeight());
    }

    @Test
    public void pictureDownloadedFromTheSetHostLandsInTheGrid() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress for the host
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] jpeg = ImageUtils.encodeBitmap(Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888));
        // Only this path is served; the body is the encoded 60 × 100 bitmap with its exact length,
        // so the saved file's length can be compared with it.
        server.createContext("/imagebackground/master/a3.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
            exchange.close();
        });
        server.start();
        // The app takes its download host from the system property edgemusic.skin.host here;
        // finally clears it and stops the server so later tests see neither.
        System.setProperty("edgemusic.skin.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // Write permission is granted so the download can be stored on external storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            skin.findViewById(R.id.skin_edge_main_screen).performClick();
            // The first tap on a cell not yet downloaded starts the download; edgeimage7 turns
            // "true" once the file is saved, and the cell's not_download mark is then hidden.
            tapCell(7);
            await(() -> ShortcutStore.getString(skin, "edgeimage7").equals("true"));
            GridView grid = skin.findViewById(R.id.grid_view);
            assertEquals(View.GONE, grid.getAdapter().getView(7, null, grid).findViewById(R.id.not_download).getVisibility());
            // The second tap opens the preview with the downloaded file's Uri and TYPE_LAYOUT 4
            // for the edge main screen.
            Intent toPreview = tapCell(7);
            assertEquals("ACTION_CHOOSE_IMAGE_FROM_GALERY", toPreview.getAction());
            assertEquals(4, toPreview.getIntExtra("TYPE_LAYOUT", 0));
            Uri file = toPreview.getParcelableExtra("uriImage");
            assertEquals(jpeg.length, new File(file.getPath()).length());
            PreviewSkinActivity preview = confirm(PreviewSkinActivity.class, toPreview, 60);
            assertEquals(60, pictureWidth(preview.findViewById(R.id.preview)));
            // The same cell is then saved for the music layout, and MainActivity and a new panel
            // must both show the 60-pixel-wide download.
            skin.findViewById(R.id.skin_music_layout).performClick();
            confirm(PreviewSkinActivity.class, tapCell(7), 60);
            MusicLibrary.installSongs();
            ShortcutStore.putString(skin, "welvirel_prover", "true"); // as the splash does
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(60, pictureWidth(main.findViewById(R.id.bg_pro)));
            ServiceViewPager panel = new ServiceViewPager(skin.getApplication());
            skin.setContentView(panel); // the pages are built once the panel is in a window
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(60, pictureWidth(panel.findViewById(R.id.main_page_bg)));
        } finally {
            System.clearProperty("edgemusic.skin.host");
            server.stop(0);
        }
    }
}
