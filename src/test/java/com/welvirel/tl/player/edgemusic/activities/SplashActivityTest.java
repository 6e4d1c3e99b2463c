/*
 * Tests the splash screen: the first-run library build, going on to MainActivity even when the
 * build fails, and the path from a storage denial to granting access in Settings. Each test routes
 * RxJava's io and main-thread work through the trampoline scheduler, so the splash's background
 * work finishes within setup() and can be asserted at once. resetRx restores the default
 * schedulers after every test. Storage is granted on the application's shadow before setup when a
 * test wants the splash to proceed without asking.
 */
package com.welvirel.tl.player.edgemusic.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.MusicLibrary;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The scheduler handlers are static, so without this reset they would leak into later tests in
     * the same process.
     */
    @After
    public void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void firstLaunchBuildsTheLibraryThenOpensMainAndLaterLaunchesAnimate() {
        MusicLibrary.installSongs();
        shadowOf(Common.getInstance()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The saved queue starts empty, so the size of 3 asserted after the build comes from the
        // build itself.
        assertTrue(Common.getInstance().getDatabaseHelper().getSavedQueue().isEmpty());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ProgressBar bar = splash.findViewById(R.id.building_library_progress);
        // Max and progress are both 3, which shows the build ran to its end before setup()
        // returned.
        assertEquals(3, bar.getMax());
        assertEquals(3, bar.getProgress());
        assertEquals(3, Common.getInstance().getDatabaseHelper().getSavedQueue().size());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A second launch in the same test hides the progress container, so the build UI appears
        // only on the first launch.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.progress_elements_container).getVisibility());
    }

    @Test
    public void aFailedBuildStillOpensMain() {
        MusicLibrary.installSongs();
        shadowOf(Common.getInstance()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // An unknown column as song sort order makes the build fail; the test expects MainActivity
        // to open anyway.
        Preferences.getInstance().putString(Preferences.PrefKey.SONG_SORT_ORDER, "no_such_column");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedStorageShowsTheDialogAndAccessGrantedInSettingsStartsTheApp() {
        // No storage permission is granted here, so the splash requests it during setup.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals(33, shadowOf(splash).getLastRequestedPermission().requestCode);

        // The denial is delivered under the same request code the splash used, so the activity
        // treats it as the answer to its own request.
        splash.onRequestPermissionsResult(33, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.grant_permission), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Pause and stop, then restart, start and resume, stand in for leaving to Settings and
        // coming back; permissions granted in between are found on the return.
        controller.pause().stop();
        shadowOf(Common.getInstance()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        controller.restart().start().resume();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
