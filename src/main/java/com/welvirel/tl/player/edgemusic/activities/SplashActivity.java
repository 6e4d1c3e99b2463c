/*
 * Runs at launch to bump a launch counter and secure storage permissions. It then either builds
 * the media library behind a progress bar or plays a short title fade-in, after which it opens
 * MainActivity and finishes. Permission handling passes through checkPermissionsAndStart, the
 * system callback for request code 33, and a settings page whose return is caught in onRestart via
 * settingsOpened. The library build runs on an RxJava io thread and reports back on the main
 * thread; its subscription and the delayed title runnable are both cancelled in onDestroy, so a
 * destroyed splash starts nothing.
 */
package com.welvirel.tl.player.edgemusic.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.listeners.ProgressListener;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.utils.FontLoader;
import com.welvirel.tl.player.edgemusic.util.LibraryLoader;
import com.welvirel.tl.player.edgemusic.util.Logger;
import com.welvirel.tl.player.edgemusic.util.PermissionUtil;
import com.welvirel.tl.player.edgemusic.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity builds up the media library when needed
 * and otherwise shows the animated app title before opening MainActivity.
 */
public class SplashActivity extends AppCompatActivity implements ProgressListener {
    /**
     * The progress views show only during a library build, and the title views only on the
     * animation path.
     */
    private ProgressBar progressBar;
    private RelativeLayout titleContainer, progressContainer;
    private TextView title, titleFirst, titleSecond;

    /**
     * Created in onCreate before checkPermissionsAndStart, which may call startLibraryLoad and add
     * to it, so it must exist first.
     */
    private CompositeDisposable disposables;
    private final Handler handler = new Handler();
    /**
     * Set just before the app details settings page opens, so onRestart knows to re-check
     * permissions.
     */
    private boolean settingsOpened;

    /**
     * Builds the media library in the background if needed and starts
     * MainActivity as soon as it's finished; otherwise starts it after the title animation.
     */
    private void startLibraryLoad() {
        // Chooses between the progress screen and the title screen; each branch shows its own
        // container and hides the other.
        if (LibraryLoader.isBuildNeeded()) {
            progressContainer.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.GONE);
            DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    // This runs when the build produces a value, and after an error, so the splash
                    // never stays on the progress screen.
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction("FROM_SPLASH");
                    startActivity(i);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    // Appending an empty string makes a null message log as the text null instead
                    // of passing null.
                    Logger.log(e.getMessage() + "");
                    onNext(false);
                }

                @Override
                public void onComplete() {

                }
            };
            // The build runs on an io thread and the observer on the main thread, so onNext can
            // start activities and touch views; both arguments are this activity, which also
            // implements ProgressListener.
            Observable.fromCallable(() -> LibraryLoader.buildLibrary(SplashActivity.this, SplashActivity.this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
            // Tracking the observer lets onDestroy dispose it, so a result that arrives after the
            // splash is destroyed starts nothing.
            disposables.add(observer);
        } else {
            progressContainer.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);

            // Staggered fades: the first part runs 0–1000 ms, the title 500–1500 ms and the second
            // part 1000–2000 ms, and the delayed launch below fires at 2200 ms, 200 ms after the
            // last fade ends.
            titleFirst.animate().alpha(1).setDuration(1000);
            title.animate().alpha(1).setDuration(1000).setStartDelay(500);
            titleSecond.animate().alpha(1).setDuration(1000).setStartDelay(1000);
            // A splash destroyed before this runs removes it in onDestroy.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction("FROM_SPLASH");
                    startActivity(i);
                    finish();
                }
            }, 2200);
        }
    }

    /**
     * Returns true only when read and write storage are both already granted; if either is missing
     * it asks for both under request code 33 and returns false, leaving the start to
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermissions() {
        final int readExternalStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final int writeExternalStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissionsToAccess = new ArrayList<>();

        // Both permissions are added together, so the request array is always read then write,
        // which the result handler reads as indexes 0 and 1.
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED || writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            permissionsToAccess.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsToAccess.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionsToAccess.isEmpty()) {
            final String[] requestPermissions = permissionsToAccess
                    .toArray(new String[permissionsToAccess.size()]);
            ActivityCompat.requestPermissions(this, requestPermissions, 33);
            return false;
        }
        return true;
    }

    /**
     * Starts loading the library if no storage permission request is needed
     * or all storage permissions are granted. Otherwise requests the permissions;
     * the result of this request is handled in onRequestPermissionsResult().
     */
    public void checkPermissionsAndStart() {
        // Short-circuit: when the permission request is skipped, checkStoragePermissions is never
        // called and no system prompt appears.
        if (PermissionUtil.skipsPermissionRequest() || checkStoragePermissions()) {
            startLibraryLoad();
        }
    }

    /**
     * ProgressListener callbacks that set the bar's range and position.
     */
    @Override
    public void setProgressMax(int max) {
        progressBar.setMax(max);
    }

    @Override
    public void updateProgress(int n) {
        progressBar.setProgress(n);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutStore.putString(SplashActivity.this, "welvirel_prover", "true");
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        ((TextView) findViewById(R.id.building_library_task)).setTypeface(FontLoader.getTypeface(getApplicationContext(), "Futura-Condensed-Font"));
        progressBar = findViewById(R.id.building_library_progress);
        progressContainer = findViewById(R.id.progress_elements_container);
        title = findViewById(R.id.title);
        titleFirst = findViewById(R.id.title_0);
        titleSecond = findViewById(R.id.title_1);
        titleContainer = findViewById(R.id.title_container);
        disposables = new CompositeDisposable();
        // Each time onCreate runs, the stored LAUNCH_COUNT goes up by one, starting from 0 when it
        // is unset.
        int launchCount = Preferences.getInstance().getInt(Preferences.PrefKey.LAUNCH_COUNT, 0);
        Preferences.getInstance().putInt(Preferences.PrefKey.LAUNCH_COUNT, launchCount + 1);
        // Called last, after all views and disposables are set, because it may start the build or
        // the animation at once.
        checkPermissionsAndStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from this app's settings page, where storage access may have been granted.
        if (settingsOpened) {
            // Cleared before the re-check so a later restart from elsewhere does not check again.
            settingsOpened = false;
            checkPermissionsAndStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in checkStoragePermissions.
            case 33:
                try {
                    // Indexes 0 and 1 are read and write in request order; an empty result array
                    // throws here and falls to the catch, which shows the same dialog.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        startLibraryLoad();
                    } else {
                        // A refusal leads to a dialog where No finishes the splash and Open
                        // settings shows this app's details page and sets settingsOpened, so
                        // onRestart re-runs the check on return.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(R.string.grant_permission);
                        alert.setMessage(R.string.grant_permission_message);
                        alert.setNegativeButton(R.string.no, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
                        alert.setPositiveButton(R.string.open_settings, (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Set before startActivity so the flag is already in place when this
                            // activity restarts.
                            settingsOpened = true;
                            startActivity(intent);
                        });
                        alert.create().show();
                    }
                } catch (Exception e) {
                    // Any exception above, such as a grantResults array shorter than two, shows
                    // the same dialog as a refusal.
                    e.printStackTrace();
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.grant_permission);
                    alert.setMessage(R.string.grant_permission_message);
                    alert.setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    alert.setPositiveButton(R.string.open_settings, (dialog, which) -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        settingsOpened = true;
                        startActivity(intent);
                    });
                    alert.create().show();
                }
                break;
        }
    }
}
