/*
 * Checks that SetNowStyleActivity, opened with style 1 and a cropped picture already stored under
 * CROP_IMAGE_NOW_STYLE, saves the custom choice when the custom option and Done are tapped.
 * STYLE_NOW_IMAGE_DEFAULT becomes 2, STYLE_NOW takes the style extra, the picture is copied to
 * NOW_IMMAGE_FULL_BYTE and NowPlayingActivity is started. A second launch with the same intent
 * must show the custom radio checked, so the screen restores its choice from those stored keys.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetNowStyleActivityTest {

    @Test
    public void customPictureSetsTheNowPlayingStyleAndIsShownAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // what SkinActivity's crop stores for this screen
        ShortcutStore.putBlob(app, "CROP_IMAGE_NOW_STYLE",
                ImageUtils.encodeBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(app, SetNowStyleActivity.class).putExtra("style", 1);
        // setup() runs create through resume, so the radio buttons already reflect any stored
        // choice before a tap.
        SetNowStyleActivity screen = Robolectric.buildActivity(SetNowStyleActivity.class, intent).setup().get();
        screen.findViewById(R.id.set_image_custom).performClick();
        screen.findViewById(R.id.done_setimage).performClick();

        // the keys NowPlayingFragment reads
        assertEquals(2, ShortcutStore.getInt(app, "STYLE_NOW_IMAGE_DEFAULT"));
        assertEquals(1, ShortcutStore.getInt(app, "STYLE_NOW"));
        assertNotNull(ImageUtils.decodeBitmap(ShortcutStore.getBlob(app, "NOW_IMMAGE_FULL_BYTE")));
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        SetNowStyleActivity again = Robolectric.buildActivity(SetNowStyleActivity.class, intent).setup().get();
        assertTrue(again.customRadio.isChecked());
        assertFalse(again.defaultRadio.isChecked());
    }
}
