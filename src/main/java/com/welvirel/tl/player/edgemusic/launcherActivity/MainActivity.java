/*
 * Runs the app's main screen: a ViewPager of library tabs whose order comes from stored titles, a
 * side drawer that opens other screens or small setting dialogs, a Handler-driven sleep timer that
 * pauses playback, and a background picked in onResume. onCreate builds the pager, toolbar and
 * drawer. onPrepareOptionsMenu rebuilds the toolbar menu from the selected tab's text, and
 * onOptionsItemSelected stores sort choices in Preferences and refreshes the matching page.
 * Fragments added over the pager are tracked in backStack, so onBackPressed can unwind them before
 * the directory, drawer and exit-rating logic runs. Settings are read and written through
 * Preferences and ShortcutStore.
 */
package com.welvirel.tl.player.edgemusic.launcherActivity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder;
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment;
import com.google.gson.Gson;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.FeedbackView;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.RatingDialog;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.activities.AlbumFragment;
import com.welvirel.tl.player.edgemusic.directory.DirectoryFragment;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.edge.model.BitmapBlur;
import com.welvirel.tl.player.edgemusic.edge.model.skin.SkinActivity;
import com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.VisualizerEffect;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.equalizer.EqualizerActivity;
import com.welvirel.tl.player.edgemusic.listeners.BottomBarListener;
import com.welvirel.tl.player.edgemusic.artist.ArtistFragment;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.util.QueryBuilder;
import com.welvirel.tl.player.edgemusic.playList.PlaylistFragment;
import com.welvirel.tl.player.edgemusic.search.SearchActivity;
import com.welvirel.tl.player.edgemusic.setting.SettingsAppearanceFragment;
import com.welvirel.tl.player.edgemusic.setting.SettingsMusicLibraryFragment;
import com.welvirel.tl.player.edgemusic.songCutter.activities.RecordActivity;
import com.welvirel.tl.player.edgemusic.songCutter.activities.RingdroidSelectActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the drawer item listener, the hours-minutes-seconds picker result handler and
 * BottomBarListener, so drawer taps, the picked sleep time and bottom bar requests all arrive here
 * directly.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        HmsPickerDialogFragment.HmsPickerDialogHandler, BottomBarListener {
    private ImageView backgroundImage;
    /**
     * Countdown label of the most recent timer dialog. It stays null until that dialog is first
     * shown, which is why timerRunnable checks it before use.
     */
    private TextView timerText;
    /**
     * Created in onCreate on the main thread, so timer ticks run on the UI thread and may touch
     * views.
     */
    private Handler timerHandler;
    /**
     * Seconds left on the sleep timer; a value above 0 means a timer is running, and
     * showSleepTimer uses that to choose between the countdown dialog and the picker. Set by
     * onDialogHmsSet, lowered by timerRunnable and reset by cancelPauseTimer.
     */
    private int remainingSeconds;
    /**
     * Application object, used by the timer to reach the playback service.
     */
    private Common app;
    /**
     * Holds the user guide dialog so the guide's OK button can dismiss it.
     */
    AlertDialog dialog;
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;
    /**
     * Overlay whose alpha onResume sets from a stored percentage.
     */
    View floatBackground;
    DrawerLayout drawerLayout;
    /**
     * View that the drawer listener scales and shifts, and the parent that addFragment adds
     * fragments into.
     */
    RelativeLayout mainParent;
    private Context context;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private Menu menu;
    private AppBarLayout appBar;
    /**
     * Fragments added over the pager by addFragment, newest last; onBackPressed pops the last one
     * before any other back handling.
     */
    private ArrayList<Fragment> backStack;
    private Resources resources;
    final int requestCode = 3846;


    /**
     * Negative button of the running-timer dialog: it leaves the timer running, and the
     * AlertDialog closes by itself after a button press.
     */
    private static void doNothing(DialogInterface dialogInterface, int i) {
    }

    /**
     * Rebuilds the toolbar menu through onPrepareOptionsMenu using the last menu that method
     * stored, so it relies on that method having run once. It then hides the home and up
     * indicators.
     */
    private void refreshOptionsMenu(View view) {
        onPrepareOptionsMenu(menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * OK handler of the feedback dialog: reads the typed text from the feedback view and passes it
     * to sendEmail, with recipients split from a semicolon-separated string resource ("a;b" gives
     * two addresses). Any failure is only logged, and the dialog is dismissed either way.
     */
    private void sendFeedback(View view, DialogInterface dialog, int i) {
        try {
            EditText editText = (EditText) view.findViewById(R.id.feedback_content);

            sendEmail(getString(R.string.feedback_mail).split(";"),
                    getString(R.string.feedback_subject), getString(R.string.feedback_title), editText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Stores the switch state as the fade-volume preference when OK is pressed;
     * showFadeVolumeDialog preset the switch from that same preference.
     */
    private static void applyFadeVolume(Switch switchBtn, DialogInterface dialog, int i1) {
        if (switchBtn.isChecked()) {
            Preferences.getInstance().set(Preferences.PrefKey.FADE_VOLUME_EFFECT, true);
        } else {
            Preferences.getInstance().set(Preferences.PrefKey.FADE_VOLUME_EFFECT, false);
        }
        dialog.dismiss();
    }

    /**
     * Moves the pager to the tab whose title matches the startup-screen setting, ignoring case.
     * With the default "EDGE" and the default titles this is page 0. If no title matches, the
     * pager stays on its first page.
     */
    private void selectStartupTab(String[] titles) {
        String startupTab = PreferenceManager
                .getDefaultSharedPreferences(Common.getInstance())
                .getString("preference_key_startup_screen", "EDGE");

        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(startupTab)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }


    /**
     * Stop button of the running-timer dialog: removes the pending tick and zeroes the count, so
     * the next showSleepTimer opens the picker again.
     */
    private void cancelPauseTimer(DialogInterface dialogInterface, int i) {

        timerHandler.removeCallbacks(timerRunnable);
        remainingSeconds = 0;
    }

    /**
     * Turning the lock-screen option on is stored only when ShortcutStore's "SERVICE_ON" flag
     * reads "true" (any case). Otherwise the option is stored off and the lock_need_guide toast is
     * shown. Turning the option off is always stored.
     */
    private void applyLockScreen(Switch switchButton, DialogInterface dialog, int i1) {
        if (switchButton.isChecked()) {
            if (!ShortcutStore.getString(this, "SERVICE_ON").equalsIgnoreCase("true")) {
                Preferences.getInstance().set(Preferences.PrefKey.SHOW_ON_LOCK, false);
                Toast.makeText(this, getResources().getString(R.string.lock_need_guide), Toast.LENGTH_LONG).show();
            } else {
                Preferences.getInstance().set(Preferences.PrefKey.SHOW_ON_LOCK, true);
            }
        } else {
            Preferences.getInstance().set(Preferences.PrefKey.SHOW_ON_LOCK, false);
        }
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private static void dismissOnCancel(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    /**
     * Returns the tab titles in display order, parsed from the JSON array stored under TITLES.
     */
    private String[] getTabTitles() {
        String storedTitles = Preferences.getInstance().getString(Preferences.PrefKey.TITLES);

        // With nothing stored, the seven default titles are saved through QueryBuilder and
        // returned, so later launches read a stored list instead.
        if (storedTitles == null) {
            String[] titles = {"EDGE", "SONGS", "ALBUMS", "ARTISTS", "PLAYLISTS", "GENRES", "DIRECTORY"};
            QueryBuilder.saveTitles(titles);
            return titles;
        } else {
            return new Gson().fromJson(storedTitles, String[].class);
        }
    }

    class RatingListener implements RatingDialog.RatingDialogBuilder.RatingCallback {
    }

    /**
     * Shows the launcher home screen without finishing this activity; used when back is pressed at
     * the directory root.
     */
    private void goToHome() {
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
       startActivity(home);
    }

    /**
     * Shows the guide only while FIST_USER_GUIDE is true, which is also the default. The OK button
     * dismisses it and clears the flag, so the guide keeps appearing until it has been
     * acknowledged once. The window background is made transparent so that only the inflated
     * layout is visible.
     */
    private void showUserGuide() {
        if (Preferences.getInstance().getBoolean(Preferences.PrefKey.FIST_USER_GUIDE, true)) {
            View view = View.inflate(this, R.layout.user_guide_dialog, null);
            ((Button) view.findViewById(R.id.ok_guide)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    Preferences.getInstance().set(Preferences.PrefKey.FIST_USER_GUIDE, false);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }

    /**
     * Shows a fixed help layout with a single OK button.
     */
    private void showCommonProblemDialog() {
        View view = View.inflate(this, R.layout.common_problem_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Ok", (dialogInterface, i) -> {
            dismissDialog(dialogInterface, i);
        });


        builder.setView(view);
        builder.create();
        builder.show();
    }

    /**
     * Presets the switch from SHOW_ON_LOCK (off by default). The stored value changes only when OK
     * is pressed, through applyLockScreen.
     */
    private void showLockScreenDialog() {
        View view = View.inflate(this, R.layout.lock_screen_dialog, null);
        Switch switchBtn = (Switch) view.findViewById(R.id.button_lock_screen);
        switchBtn.setChecked(Preferences.getInstance().getBoolean(Preferences.PrefKey.SHOW_ON_LOCK, false));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Ok", (dialogInterface, i) -> applyLockScreen(switchBtn, dialogInterface, i));
        builder.setView(view);
        builder.create();
        builder.show();
    }

    /**
     * Presets the switch from FADE_VOLUME_EFFECT (off by default). The value is saved only on OK,
     * through applyFadeVolume.
     */
    private void showFadeVolumeDialog() {
        View view = View.inflate(this, R.layout.fade_volume_dialog, null);
        Switch switchBtn = (Switch) view.findViewById(R.id.button_fade_effect);
        switchBtn.setChecked(Preferences.getInstance().getBoolean(Preferences.PrefKey.FADE_VOLUME_EFFECT, false));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Ok", (dialogInterface, i) -> {
            applyFadeVolume(switchBtn, dialogInterface, i);
        });

        builder.setView(view);
        builder.create();
        builder.show();
    }

    /**
     * Builds a send intent with recipients, subject and body, and opens the system chooser titled
     * strTitle so the user can pick the app that sends it.
     */
    public void sendEmail(String[] strTo, String strSub, String strTitle, String strBody) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, strTo);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, strSub);
        emailIntent.putExtra(Intent.EXTRA_TEXT, strBody);
        startActivity(Intent.createChooser(emailIntent, strTitle));
    }

    /**
     * Drawer item handler. Items that open a dialog or a link return early, items mapped to a
     * screen set intent and reach the single startActivity call, and unknown ids do nothing. It
     * returns true in every case, which marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;
        int id = menuItem.getItemId();
        if (id == R.id.nav_equalizer) {
            intent = new Intent(MainActivity.this, EqualizerActivity.class);
        } else if (id == R.id.nav_library) {
            intent = new Intent(MainActivity.this, SettingsMusicLibraryFragment.class);
        } else if (id == R.id.nav_sleep) {
            showSleepTimer();
            return true;
        } else if (id == R.id.nav_setting_appearance) {
            intent = new Intent(MainActivity.this, SettingsAppearanceFragment.class);
        } else if (id == R.id.nav_song_cutter) {
            intent = new Intent(MainActivity.this, RingdroidSelectActivity.class);
        } else if (id == R.id.nav_record) {
            intent = new Intent(MainActivity.this, RecordActivity.class);
        } else if (id == R.id.nav_send) {
            openFeedbackDialog();
            return true;
        } else if (id == R.id.nav_rate) {
            showRatingDialog();
            return true;
        } else if (id == R.id.nav_policy) {
            openPrivacyPolicy();
            return true;
        } else if (id == R.id.nav_skin) {
            intent = new Intent(this, SkinActivity.class);
        } else if (id == R.id.nav_effect) {
            intent = new Intent(this, VisualizerEffect.class);
        } else if (id == R.id.nav_common_problem) {
            showCommonProblemDialog();
            return true;
        } else if (id == R.id.nav_volume_fade_effect) {
            showFadeVolumeDialog();
            return true;
        } else if (id == R.id.nav_show_lock_screen) {
            showLockScreenDialog();
            return true;
        } else if (id == R.id.nav_share) {
            // Shares the store link as plain text; this send intent is started directly, without a
            // chooser.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.welvirel.tl.player.edgemusic");

        } else {
            return true;
        }

        startActivity(intent);

        return true;
    }

    /**
     * Adds the fragment on top of main_parent and records it in backStack. The transaction is not
     * put on the FragmentManager back stack, so back presses for it go through onBackPressed's own
     * list.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.main_parent, fragment);
        fragmentTransaction.commit();
        backStack.add(fragment);
    }

    @Override
    public void hideBottomBar() {
    }

    /**
     * Slides the bottom bar back to its laid-out position by animating translationY to 0 with a
     * decelerating curve.
     */
    @Override
    public void showBottomBar() {
        findViewById(R.id.bottom_bar).animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator(2.0f));
    }

    /**
     * Opens the policy page in a viewer app. Failures, such as no app being able to handle the
     * link, are logged and ignored.
     */
    public void openPrivacyPolicy() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows FeedbackView in a dialog. OK passes that same view to sendFeedback so the typed text
     * can be read, and Cancel only dismisses.
     */
    public void openFeedbackDialog() {
        try {
            FeedbackView view = new FeedbackView(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_feedback);
            builder.setTitle(R.string.feedback_subject);
            builder.setView(view);
            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dismissOnCancel(dialogInterface, i));
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> sendFeedback(view, dialogInterface, i));
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the rating dialog with a threshold of 4.0; the user can dismiss it.
     */
    public void showRatingDialog() {
        try {
            new RatingDialog.RatingDialogBuilder(this)
                    .threshold(4.0F).ratingCallback(new MainActivity.RatingListener()).cancelable(true)
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rating dialog, but not cancelable; onBackPressed shows it on every second counted exit.
     */
    public void showRatingDialogNonCancelable() {
        try {
            new RatingDialog.RatingDialogBuilder(this)
                    .threshold(4.0F).ratingCallback(new MainActivity.RatingListener()).cancelable(false)
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a timer running, shows a countdown dialog and points timerText at its label so that
     * each tick updates it; Stop cancels the timer. With no timer, opens the hours-minutes-seconds
     * picker, whose result arrives in onDialogHmsSet.
     */
    public void showSleepTimer() {
        if (remainingSeconds > 0) {
            View view = getLayoutInflater().inflate(R.layout.dialog_timer, (ViewGroup) null);
            ((LinearLayout) view.findViewById(R.id.settime_layout)).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.time_count_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.button_on_service)).setVisibility(View.GONE);
            timerText = (TextView) view.findViewById(R.id.text_view_timer_dialog);
            new AlertDialog.Builder(this).setView(view)
                    .setPositiveButton(R.string.stop, (dialogInterface, i) -> cancelPauseTimer(dialogInterface, i))
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> doNothing(dialogInterface, i)).show();
        } else {
            new HmsPickerBuilder().setFragmentManager(getSupportFragmentManager()).setStyleResId(R.style.MyCustomBetterPickerTheme).show();
        }
    }

    // Called when a time has been picked for the sleep timer
    @Override
    public void onDialogHmsSet(int reference, int hours, int minutes, int seconds) {
        // Total seconds: for example 1 h 30 m 15 s gives 15 + 3600 + 1800 = 5415.
        remainingSeconds = seconds + (hours * 3600) + (minutes * 60);
        Toast.makeText(context, R.string.pause_timer_is_set, Toast.LENGTH_SHORT).show();
        // The first tick runs at once, so the count drops by one right away. A pick of 0 s reaches
        // -1 on that first tick and pauses playback immediately.
        timerHandler.post(timerRunnable);
    }

    /**
     * One tick per second: lowers the count, refreshes the dialog label if one exists, and
     * schedules the next tick. Once the count reaches 0 or below, it pauses playback if the
     * service is running, shows a toast and removes its own pending post, which ends the chain.
     */
    private Runnable timerRunnable = new Runnable() {
        public void run() {
            remainingSeconds--;
            if (timerText != null) {
                timerText.setText(AlbumArtHelper.formatTime(context, remainingSeconds));
            }
            // The next tick is posted before the end check; in the final tick, removeCallbacks
            // below cancels this post, so no further tick runs.
            timerHandler.postDelayed(this, 1000);
            if (remainingSeconds <= 0) {
                if (app.isServiceRunning()) {
                    app.getService().pause();
                }
                Toast.makeText(context, R.string.paused_by_timer, Toast.LENGTH_SHORT).show();
                timerHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is handled in order. An added fragment is popped first. Next, the directory tab
     * navigates up or goes home at its root. Then an open drawer closes. Only after these does the
     * exit path run. Any exception falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        try {
            // The newest added fragment gets its handleBack call when it is an album, playlist or
            // artist page. It is removed from the list in every case.
            if (backStack.size() > 0) {
                Fragment fragment = backStack.get(backStack.size() - 1);
                if (fragment instanceof AlbumFragment) {
                    ((AlbumFragment) fragment).handleBack();
                }
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment) fragment).handleBack();
                }
                if (fragment instanceof ArtistFragment) {
                    ((ArtistFragment) fragment).handleBack();
                }

                backStack.remove(fragment);
                return;
            }

            // On the directory tab back never closes the activity: at "/" it shows the home
            // screen, and elsewhere it goes one folder up.
            if (pagerAdapter.getFragment(viewPager.getCurrentItem()) instanceof DirectoryFragment) {
                DirectoryFragment directoryFragment = (DirectoryFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (directoryFragment.getPath().equals("/")) {
                    goToHome();
                } else {
                    directoryFragment.navigateUp();
                }
                return;
            }

            // check menu
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                // When "SHOW_NEVER" reads "true" the rating prompt is skipped and back behaves
                // normally.
                if (ShortcutStore.getString(this, "SHOW_NEVER").equalsIgnoreCase("true")) {
                    super.onBackPressed();
                } else {
                    // Counts exits in ShortcutStore, resetting a stored negative value to 0 first.
                    // For example, a stored 3 becomes 4, which is even, so the rating dialog is
                    // shown instead of leaving.
                    int lunchCount = ShortcutStore.getInt(this, "lunch_count");
                    if (lunchCount < 0) {
                        lunchCount = 0;
                    }

                    lunchCount++;

                    ShortcutStore.putInt(this, "lunch_count", lunchCount);

                    // Every second exit asks for a rating instead of leaving
                    if (lunchCount % 2 == 0) {
                        showRatingDialogNonCancelable();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Closes the drawer whenever a configuration change reaches this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Order matters here. The layout must be set before views are looked up. The pager adapter
     * must exist before selectStartupTab and setupWithViewPager. setSupportActionBar must run
     * before getSupportActionBar is used for the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name_label);
        app = ((Common) getApplicationContext());
        timerHandler = new Handler();
        setContentView(R.layout.activity_main_transparent);
        // Full-screen window: the default action bar is hidden here, and the toolbar becomes the
        // action bar further down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        backgroundImage = findViewById(R.id.bg_pro);
        floatBackground = findViewById(R.id.float_bg);
        mainParent = findViewById(R.id.main_parent);

        context = this;
        backStack = new ArrayList<>();

        this.tabLayout = findViewById(R.id.id_tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        String[] titles = getTabTitles();
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        selectStartupTab(titles);
        // A limit of 7 keeps all seven default pages in memory instead of recreating them when
        // they scroll out of view.
        viewPager.setOffscreenPageLimit(7);

        tabLayout.setupWithViewPager(viewPager);
        // onPrepareOptionsMenu builds the menu of the tab shown, also for pages that add none
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
        AlbumArtHelper.applyTabStyle(context, tabLayout);
        AlbumArtHelper.setupWindow(this);

        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.id_toolbar_container);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        toolbar.setNavigationOnClickListener(view -> refreshOptionsMenu(view));


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);


        try {
            // The NavigationView's first child is its menu list. Hiding its scrollbar is done on a
            // best-effort basis: a cast failure is only logged.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerLayout = findViewById(R.id.drawer_layout);


        // Clicks toggle the drawer whatever icon is shown; this arrow icon is later replaced by
        // ic_nav.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }

        });

        // A transparent scrim leaves the content undimmed while the drawer is open, because the
        // content is scaled and shifted instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                // Shrink the content and move it aside while the drawer opens
                float offset = slideOffset * 0.3F;

                mainParent.setScaleX(1 - offset);
                mainParent.setScaleY(1 - offset);

                // Example: fully open (slideOffset 1) gives scale 0.7. With a 300 px drawer and
                // 1000 px content, the shift is 300 - 1000*0.3/2 = 150 px. Scaling around the
                // centre moves the left edge in by another 150 px, so it lands at 300, the
                // drawer's right edge.
                float translationX = view.getWidth() * slideOffset
                        - mainParent.getWidth() * offset / 2;


                mainParent.setTranslationX(translationX);
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_nav);
        ImageView shuffAllFloatButton = findViewById(R.id.shuff_all_float_button);
        // The shuffle button only broadcasts "ACTION_SHUFF_ALL"; whatever receiver is registered
        // for that action does the shuffling.
        shuffAllFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("ACTION_SHUFF_ALL");
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Sort items either store a sort key or flip the ASC/DESC flag. They then refresh the matching
     * tab and rebuild the menu so its checkmarks follow the new setting. The stored strings, such
     * as "numsongs" or " DESC" with its leading space, are compared as written in
     * onPrepareOptionsMenu. Errors are logged, and the superclass result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case R.id.album_sort_artist_name:
                    Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_ORDER, "artist");
                    sortAlbums();
                    break;
                case R.id.album_sort_default:
                    Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_ORDER, "album_key");
                    sortAlbums();
                    break;
                case R.id.album_sort_name:
                    Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_ORDER, "album");
                    sortAlbums();
                    break;
                case R.id.album_sort_no_of_songs:
                    Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_ORDER, "numsongs");
                    sortAlbums();
                    break;
                case R.id.album_sort_type:
                    // Toggle: a missing or " ASC" value becomes " DESC", and any other value
                    // becomes " ASC".
                    if (Preferences.getInstance().getString(Preferences.PrefKey.ALBUM_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                        Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_TYPE, " DESC");
                    } else {
                        Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_TYPE, " ASC");
                    }
                    sortAlbums();
                    break;
                case R.id.album_sort_year:
                    Preferences.getInstance().set(Preferences.PrefKey.ALBUM_SORT_ORDER, "minyear");
                    sortAlbums();
                    break;
                case R.id.artist_sort_name:
                    Preferences.getInstance().set(Preferences.PrefKey.ARTIST_SORT_ORDER, "artistName");
                    sortArtists();
                    break;
                case R.id.artist_sort_no_of_albums:
                    Preferences.getInstance().set(Preferences.PrefKey.ARTIST_SORT_ORDER, "noOfAlbumsByArtist");
                    sortArtists();
                    break;
                case R.id.artist_sort_no_of_songs:
                    Preferences.getInstance().set(Preferences.PrefKey.ARTIST_SORT_ORDER, "noOfTracksByArtist");
                    sortArtists();
                    break;
                case R.id.artist_sort_type:
                    if (Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                        Preferences.getInstance().set(Preferences.PrefKey.ARTIST_SORT_TYPE, " DESC");
                    } else {
                        Preferences.getInstance().set(Preferences.PrefKey.ARTIST_SORT_TYPE, " ASC");
                    }
                    sortArtists();
                    break;
                case R.id.genre_sort_name:
                    Preferences.getInstance().set(Preferences.PrefKey.GENRE_SORT_ORDER, "genreName");
                    sortGenre();
                    break;
                case R.id.genre_sort_no_of_albums:
                    Preferences.getInstance().set(Preferences.PrefKey.GENRE_SORT_ORDER, "noOfAlbumsInGenre");
                    sortGenre();
                    break;
                case R.id.genre_sort_type:
                    if (Preferences.getInstance().getString(Preferences.PrefKey.GENRE_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                        Preferences.getInstance().set(Preferences.PrefKey.GENRE_SORT_TYPE, " DESC");
                    } else {
                        Preferences.getInstance().set(Preferences.PrefKey.GENRE_SORT_TYPE, " ASC");
                    }
                    sortGenre();
                    break;
                // The feedback, rate, search and setting items return before the menu rebuild
                // below.
                case R.id.item_feedback:
                    openFeedbackDialog();
                    return super.onOptionsItemSelected(menuItem);
                case R.id.item_rate:
                    showRatingDialog();
                    return super.onOptionsItemSelected(menuItem);
                case R.id.item_search:
                    startActivity(new Intent(this, SearchActivity.class));
                    return true;
                case R.id.item_setting:
                    showUserGuide();
                    drawerLayout.openDrawer(Gravity.START);
                    return super.onOptionsItemSelected(menuItem);
                default:
                    return super.onOptionsItemSelected(menuItem);
            }

            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Finds the page titled exactly "ALBUMS" among the first seven pages and calls its onResume
     * directly, so it runs its resume logic again after the sort preference changes.
     */
    private void sortAlbums() {
        for (int i = 0; i < 7; i++) {
            if (pagerAdapter.getTabTitle(i).equals("ALBUMS")) {
                pagerAdapter.getFragment(i).onResume();
            }
        }
    }

    /**
     * Same lookup as sortAlbums, for the "ARTISTS" page.
     */
    private void sortArtists() {
        for (int i = 0; i < 7; i++) {
            if (pagerAdapter.getTabTitle(i).equals("ARTISTS")) {
                pagerAdapter.getFragment(i).onResume();
            }
        }
    }

    /**
     * Same lookup as sortAlbums, for the "GENRES" page.
     */
    private void sortGenre() {
        for (int i = 0; i < 7; i++) {
            if (pagerAdapter.getTabTitle(i).equals("GENRES")) {
                pagerAdapter.getFragment(i).onResume();
            }
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Runs again after each invalidateOptionsMenu call. It clears the menu, keeps a reference for
     * refreshOptionsMenu, inflates the menu that matches the selected tab's text, and checks the
     * items that match the stored sort settings. Errors are logged, leaving whatever was inflated
     * so far.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        this.menu = menu;
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        try {
            TabLayout.Tab selectedTab = tabLayout.getTabAt(viewPager.getCurrentItem());

            if (selectedTab.getText().equals("EDGE")) {
                getMenuInflater().inflate(R.menu.menu_edge, menu);
            } else if (selectedTab.getText().equals("SONGS")) {
                getMenuInflater().inflate(R.menu.menu_song, menu);
            } else if (selectedTab.getText().equals("ALBUMS")) {
                getMenuInflater().inflate(R.menu.menu_album, menu);
                // Sort direction is shown as a checkable item: checked means ascending, which is
                // the default.
                if (Preferences.getInstance().getString(Preferences.PrefKey.ALBUM_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                    menu.findItem(R.id.album_sort_type).setChecked(true);
                } else {
                    menu.findItem(R.id.album_sort_type).setChecked(false);
                }

                // At most one order item is checked; an unrecognised stored key leaves them all
                // unchecked.
                String sortOrderKey = Preferences.getInstance().getString(Preferences.PrefKey.ALBUM_SORT_ORDER, "album_key");
                MenuItem subItem;
                if (sortOrderKey.equalsIgnoreCase("album_key")) {
                    subItem = menu.findItem(R.id.album_sort_default);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("album")) {
                    subItem = menu.findItem(R.id.album_sort_name);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("numsongs")) {
                    subItem = menu.findItem(R.id.album_sort_no_of_songs);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("minyear")) {
                    subItem = menu.findItem(R.id.album_sort_year);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("artist")) {
                    subItem = menu.findItem(R.id.album_sort_artist_name);
                    subItem.setChecked(true);
                }

            } else if (selectedTab.getText().equals("ARTISTS")) {
                getMenuInflater().inflate(R.menu.menu_artist, menu);
                if (Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                    menu.findItem(R.id.artist_sort_type).setChecked(true);
                } else {
                    menu.findItem(R.id.artist_sort_type).setChecked(false);
                }

                MenuItem subItem;
                String sortOrderKey = Preferences.getInstance().getString(Preferences.PrefKey.ARTIST_SORT_ORDER, "artistName");
                if (sortOrderKey.equalsIgnoreCase("artistName")) {
                    subItem = menu.findItem(R.id.artist_sort_name);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("noOfAlbumsByArtist")) {
                    subItem = menu.findItem(R.id.artist_sort_no_of_albums);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("noOfTracksByArtist")) {
                    subItem = menu.findItem(R.id.artist_sort_no_of_songs);
                    subItem.setChecked(true);
                }
            } else if (selectedTab.getText().equals("PLAYLISTS")) {
                getMenuInflater().inflate(R.menu.menu_playlists, menu);
            } else if (selectedTab.getText().equals("GENRES")) {
                getMenuInflater().inflate(R.menu.menu_genre, menu);
                if (Preferences.getInstance().getString(Preferences.PrefKey.GENRE_SORT_TYPE, " ASC").equalsIgnoreCase(" ASC")) {
                    menu.findItem(R.id.genre_sort_type).setChecked(true);
                } else {
                    menu.findItem(R.id.genre_sort_type).setChecked(false);
                }

                String sortOrderKey = Preferences.getInstance().getString(Preferences.PrefKey.GENRE_SORT_ORDER, "genreName");
                MenuItem subItem;
                if (sortOrderKey.equalsIgnoreCase("genreName")) {
                    subItem = menu.findItem(R.id.genre_sort_name);
                    subItem.setChecked(true);
                } else if (sortOrderKey.equalsIgnoreCase("noOfAlbumsInGenre")) {
                    subItem = menu.findItem(R.id.genre_sort_no_of_albums);
                    subItem.setChecked(true);
                }
            } else if (selectedTab.getText().equals("DIRECTORY")) {
                getMenuInflater().inflate(R.menu.menu_directory, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A custom background applies only when "welvirel_prover" is "true". The order is: a
            // stored resource id above 0, then a non-empty URI, then a stored bitmap blob.
            // Otherwise the blurred system wallpaper is used.
            if (ShortcutStore.getString(this, "welvirel_prover").equalsIgnoreCase("true")) {
                // A stored resource id is used only when it is above 0, so 0 or a missing value
                // moves on to the URI check.
                if (ShortcutStore.getInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT") > 0) {
                    backgroundImage.setImageResource(ShortcutStore.getInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT"));
                } else if (!ShortcutStore.getString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI").equalsIgnoreCase("")) {
                    Uri uri = Uri.parse(ShortcutStore.getString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI"));
                    backgroundImage.setImageURI(uri);
                } else {
                    // With no stored bitmap, the wallpaper task sets the image and the method
                    // returns early, leaving the overlay alpha unchanged.
                    if (ShortcutStore.getBlob(this, "IMAGE_MUSIC_LAYOUT_BITMAP") == null) {
                        new WallpaperTask().execute(new Void[0]);
                        return;
                    }
                    backgroundImage.setImageBitmap(ImageUtils.decodeBlob(ShortcutStore.getBlob(this, "IMAGE_MUSIC_LAYOUT_BITMAP")));
                }
                // The stored alpha is a percentage: for example 70 gives 0.7 for the overlay above
                // the image.
                floatBackground.setAlpha(((float) ShortcutStore.getInt(this, "ALPHA_MUSIC_LAYOUT")) / 100.0f);
            } else {
                new WallpaperTask().execute(new Void[0]);
            }
        } catch (Exception e) {
            // If anything fails, the overlay falls back to half opacity.
            floatBackground.setAlpha(0.5f);
            e.printStackTrace();
        }
    }

    /**
     * Loads the system wallpaper off the main thread, blurs it and shows it as the background. The
     * raw AsyncTask methods only cast and forward to the typed helpers.
     */
    public class WallpaperTask extends AsyncTask {
        private int blurRadius = 20;
        private float blurScale = 0.1f;



        /**
         * Falls back step by step. It returns null when there is no wallpaper or on any error. It
         * returns the unblurred wallpaper when there is no bitmap or the blur returns null.
         * Otherwise it returns the blurred copy. Catching Throwable also covers a non-bitmap
         * wallpaper failing the cast and out-of-memory errors.
         */
        private Drawable loadBlurredWallpaper() {
            try {
                Drawable wallpaperDrawable = WallpaperManager.getInstance(getApplicationContext()).getDrawable();
                if (wallpaperDrawable == null) {
                    return wallpaperDrawable;
                }
                Bitmap wallpaperBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                if (wallpaperBitmap == null) {
                    return wallpaperDrawable;
                }
                Bitmap blurredBitmap = BitmapBlur.blur(wallpaperBitmap, blurScale, blurRadius);
                if (blurredBitmap != null) {
                    return new BitmapDrawable(resources, blurredBitmap);
                }
                return wallpaperDrawable;
            } catch (Throwable e) {
                return null;
            }
        }

        protected Drawable runInBackground(Void... voids) {
            return loadBlurredWallpaper();
        }

        /**
         * Runs on the main thread through onPostExecute; a null result shows the bundled skin_bg
         * image instead.
         */
        protected void showWallpaper(Drawable wallpaper) {
            super.onPostExecute(wallpaper);
            if (wallpaper != null) {
                backgroundImage.setImageDrawable(wallpaper);
            } else  {
                backgroundImage.setImageResource(R.drawable.skin_bg);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showWallpaper((Drawable) result);
        }
    }

}
