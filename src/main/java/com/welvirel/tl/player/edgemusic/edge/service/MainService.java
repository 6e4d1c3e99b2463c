/*
 * Shows a music edge panel over other apps from a started service, using three overlay windows
 * added through WindowManager: a small strip that takes touches, a full-screen root window holding
 * the ServiceViewPager, and a full-screen background window that watches for back and home keys. A
 * start without an action posts the foreground notification and adds the windows. A start with an
 * action goes to handleIntent, which relies on the windows and fields that the plain start
 * created. Pressing the strip reveals the root and background windows, and releasing it either
 * hides them again or slides the music panel in and fades its layers up. A receiver registered in
 * onCreate keeps the playing state, theme, opacity and lock screen current, while AsyncTasks read
 * song tags and a blurred wallpaper off the main thread. The windows, their layout params and the
 * timer count sit in static fields, so they outlive a single service instance and are visible to
 * other classes.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import android.support.v4.app.NotificationCompat;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.DialogWelvirel.SetTimePauseDialog;
import com.welvirel.tl.player.edgemusic.model.Song;
import com.welvirel.tl.player.edgemusic.edge.model.BitmapBlur;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;
import com.welvirel.tl.player.edgemusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * this is a overlay service
 * <p>
 * <p>
 * purpose: listen to swipe left right to init the view overlay
 */

public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * Registered in onCreate, and unregistered both in onDestroy and in scheduleRestart before the
     * restart alarm is armed.
     */
    BroadcastReceiver receiver;
    /**
     * Set only on a start without an action. Every method that adds, updates or removes a window
     * goes through it, so such calls made before that start throw and are caught by the try blocks
     * around them.
     */
    public static WindowManager windowManager;

    /**
     * Static, so a new service instance finds the strip view left by an earlier one, and
     * addEdgeView re-adds it instead of inflating a new one.
     */
    public static View edgeView;
    /**
     * Holds the FrameLayout built in addBackground, because inflating into a non-null root returns
     * that root.
     */
    public static View backgroundView;
    /**
     * addRootView reuses it only while it is still attached to a window; a detached one is
     * discarded and rebuilt.
     */
    public static View rootView;

    /**
     * Found inside rootView by addRootView and replaced whenever rootView is rebuilt. While it is
     * null, ActionReceiver ignores every broadcast.
     */
    ServiceViewPager viewPager;
    /**
     * Panel layer alphas read on every touch down as stored percentages divided by 100, so a
     * stored 45 gives 0.45. animateFade uses them only when welvirel_prover is "true".
     */
    float floatAlpha;
    float bgOpacity;
    /**
     * Inflated on the first lock-screen request and kept afterwards. Later requests re-add this
     * same view, and HIDE_LOCK removes it from the window without dropping the reference.
     */
    View lockContainer;
    LockScreenView lockScreenView;
    /**
     * A fresh frame is built on each addBackground call, and it also becomes backgroundView.
     */
    FrameLayout backgroundFrame;

    /**
     * Rebuilt by addBackground and addRootView respectively each time those windows are added.
     */
    static WindowManager.LayoutParams backgroundParams;
    static WindowManager.LayoutParams rootParams;

    /**
     * Created in onCreate on the main thread, so the timerRunnable posts run there and may update
     * views.
     */
    private Handler handler;

    private Common app;

    /**
     * Remaining sleep-timer seconds, set from the SET_TIME_PAUSE extra and lowered by one on every
     * timerRunnable run; the value -1 cancels the countdown.
     */
    public static int timerSeconds;

    /**
     * Touch target inside edgeView. handleIntent and addEdgeView show one of its leftEdge and
     * rightEdge children and hide the other to match the chosen side.
     */
    public static SwipeServiceView swipeView;

    /**
     * Changed in place by handleIntent when the side changes, then reapplied with
     * updateViewLayout.
     */
    public static WindowManager.LayoutParams edgeParams;

    private Resources resources;

    NotificationChannel channel;
    NotificationManager notificationManager;
    /**
     * Used by both API branches of startForegroundNotification, so a later call replaces the shown
     * notification rather than adding a second one.
     */
    int notificationId = 1337;


    /**
     * Binding yields no interface; the service is driven only by start commands and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    /**
     * Rebuilds the overlay windows through refreshViews, so the root and background windows are
     * created again for the new configuration, such as after a rotation, and the strip too when it
     * was hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshViews();

    }

    /**
     * Only registers the receiver for the now-playing update, theme, opacity, NOTI_SERVICE and
     * screen-off actions, and prepares the handler. The windows are created later by
     * onStartCommand. The cast requires the application class to be Common.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // broadcast receiver
        receiver = new ActionReceiver();
        app = (Common) getApplicationContext();
        handler = new Handler();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI");
        filter.addAction("CUSTOM_ACTION_CHANGE_THEME");
        filter.addAction("CUSTOM_ACTION_CHANGE_OPACITY");
        filter.addAction("NOTI_SERVICE");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    /**
     * All three window removals and stopForeground share one try, so if one removal throws, the
     * steps after it are skipped. The receiver is unregistered in its own try, so that step runs
     * regardless.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        try {

            windowManager.removeViewImmediate(edgeView);
            windowManager.removeViewImmediate(rootView);
            windowManager.removeViewImmediate(backgroundView);
            stopForegroundService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    /**
     * An intent with an action is a command for the running panel and returns START_NOT_STICKY. A
     * null intent, as on a sticky restart, or one without an action, as sent by the restart alarm,
     * takes the setup path. That path goes foreground first and fetches windowManager before any
     * window is added. It then adds the strip, root and background windows, records both flags and
     * broadcasts ACTION_UPDATE_SETTING_UI. START_STICKY is returned for that path and also after a
     * caught exception.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d(TAG, "onStartCommand");

        try {

            if (intent != null && intent.getAction() != null) {
                handleIntent(intent);
                return START_NOT_STICKY;
            } else {
                startForegroundNotification();

                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                addEdgeView();
                addRootView();
                addBackground();

                // scheduleRestart arms its alarm only when NOTI_SERVICE reads "false", so storing
                // "true" here keeps that path off while this value stands.
                ShortcutStore.putString(getApplicationContext(), "SERVICE_ON", "true");

                ShortcutStore.putString(getApplicationContext(), "NOTI_SERVICE", "true");

                Intent intent1 = new Intent("ACTION_UPDATE_SETTING_UI");
                getApplicationContext().sendBroadcast(intent1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Each action is matched ignoring case, and an unknown action does nothing. Most branches use
     * viewPager, swipeView, edgeParams or the windows made by the setup path, so such a command
     * arriving before that path has run throws and is only logged.
     */
    private void handleIntent(Intent intent) {
        try {


            // Moves the strip to the right edge: with END|TOP gravity, params.x and params.y
            // become offsets from the top-right corner. Only the live layout changes. The stored
            // SET_EDGE_DIRECTION, which createEdgeParams, the touch handler and the close
            // animations read, keeps its value.
            if (intent.getAction().equalsIgnoreCase("ACTION_RIGHT")) {
                viewPager.setEdgeOnRight(true);

                swipeView.leftEdge.setVisibility(View.GONE);
                swipeView.rightEdge.setVisibility(View.VISIBLE);

                edgeParams.gravity = Gravity.END | Gravity.TOP;

                windowManager.updateViewLayout(edgeView, edgeParams);
            } else if (intent.getAction().equalsIgnoreCase("ACTION_LEFT")) {
                viewPager.setEdgeOnRight(false);

                swipeView.leftEdge.setVisibility(View.VISIBLE);
                swipeView.rightEdge.setVisibility(View.GONE);

                edgeParams.gravity = Gravity.START | Gravity.TOP;

                windowManager.updateViewLayout(edgeView, edgeParams);
            } else if (intent.getAction().equalsIgnoreCase("UP_DATE_SV_UI")) {
                viewPager.resetViews();
            } else if (intent.getAction().equalsIgnoreCase("NOTI_SERVICE")) {
                startForegroundNotification();
            } else if (intent.getAction().equalsIgnoreCase("OPEN_ACTIVITY")) {
                viewPager.openMainActivity();
            } else if (intent.getAction().equalsIgnoreCase("UI_SWIPE")) {
                // nothing to do for this action
            } else if (intent.getAction().equalsIgnoreCase("UPDATE_FAVORITE_UI")) {
                boolean isLove = intent.getBooleanExtra("is_love", false);
                viewPager.setFavorite(isLove);
            } else if (intent.getAction().equalsIgnoreCase("SET_TIME_PAUSE")) {
                timerSeconds = intent.getIntExtra("INTENT_SET_TIME", 1);

                if (timerSeconds != -1) {
                    // a running countdown must not be ticked twice
                    handler.removeCallbacks(timerRunnable);
                    handler.post(timerRunnable);
                } else {
                    handler.removeCallbacks(timerRunnable);
                }

            } else if (intent.getAction().equalsIgnoreCase("UPDATE_LIST_DATA")) {
                viewPager.refreshMainPage();
            } else if (intent.getAction().equalsIgnoreCase("HIDE_LOCK")) {
                backgroundView.setVisibility(View.GONE);
                windowManager.removeView(lockContainer);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run lowers timerSeconds and queues itself again one second later before checking for
     * zero, so removeCallbacks(this) at zero is what cancels that queued run. When the dialog's
     * static timer text exists, it shows the formatted remaining time.
     */
    private Runnable timerRunnable = new Runnable() {
        public void run() {

            timerSeconds--;
            handler.postDelayed(this, 1000);
            if (SetTimePauseDialog.timerText != null) {
                SetTimePauseDialog.timerText.setText(AlbumArtHelper.formatTime(getApplicationContext(), timerSeconds));
            }

            try {
                if (timerSeconds <= 0) {
                    // At zero, or below for a start value of 0, the countdown stops whether or
                    // not anything was playing; only a playing track is paused.
                    if (app.isServiceRunning() && app.getService().getMediaPlayer().isPlaying()) {
                        app.getPlaybackController().pause();
                        Toast.makeText(getApplicationContext(), R.string.paused_by_timer, Toast.LENGTH_SHORT).show();
                    }
                    handler.removeCallbacks(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Show edge and music view at center screen
     */
    private void showEdgePanel(boolean isFromRight) {

        // The strip becomes invisible but keeps its window. The root window switches to immersive
        // mode, and the music panel is shown, refreshed and slid in from the side given by
        // isFromRight, with its background layers faded up. The touch-up handler is the only
        // caller, so any alphas animateFade uses are the ones captured at touch down.
        edgeView.setVisibility(View.INVISIBLE);

        hideSystemUi();

        ServiceViewPager.musicEdgeView.setVisibility(View.VISIBLE);
        ServiceViewPager.musicEdgeView.refresh();

        if (!isFromRight) {
            slideOutEdge();
        } else {
            slideInEdge();
        }

        animateFade();
    }




    /**
     * get real screen size
     *
     * @param context
     * @return Point
     */
    public static Point getRealScreenSize(Context context) {
        // getRealSize includes the system bars, so the result is the full display. A 1080×2340
        // display gives x = 1080, the distance used to park the music panel off-screen.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    private void addBackground() {
        // The frame overrides key dispatch. Back or home starts the animated close in
        // showEdgeAfterDelay, and returning false leaves the key unconsumed. Being focusable in
        // touch mode lets it take focus and so receive those keys. Inflating into the frame
        // attaches the layout to it and returns the frame, which becomes backgroundView. It stays
        // invisible until the strip is touched.
        backgroundFrame = new FrameLayout(getApplicationContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    showEdgeAfterDelay(getApplicationContext());
                }
                return false;
            }
        };
        backgroundFrame.setFocusableInTouchMode(true);
        backgroundParams = createBackgroundParams();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backgroundView = inflater.inflate(R.layout.service_back_ground, backgroundFrame);
        backgroundView.setVisibility(View.INVISIBLE);
        backgroundView.setFitsSystemWindows(true);
        windowManager.addView(backgroundView, backgroundParams);
    }

    /**
     * Full-screen window that lets touches pass through to windows below. Its type is
     * TYPE_APPLICATION_OVERLAY on API 26 and later and TYPE_SYSTEM_ERROR below that, and below API
     * 23 it also requests fullscreen. The system UI flags ask for sticky immersive mode with
     * hidden bars, plus low profile on API 26 exactly.
     */
    private WindowManager.LayoutParams createBackgroundParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            params.systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        return params;
    }

    /**
     * The strip's vertical offset comes from SET_EDGE_POS, and its horizontal offset is 0. A strip
     * kept from an earlier instance is re-added. If it is still attached, addView throws, and the
     * throw is caught so the visibility, animation and side setup still run. Otherwise the layout
     * is inflated once, gesture exclusion and the touch listener are installed, and the view is
     * added.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addEdgeView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int edge_pos = ShortcutStore.getInt(getApplicationContext(), "SET_EDGE_POS");
        edgeParams = createEdgeParams(getApplicationContext(), 0, edge_pos);
        if (edgeView != null) {
            try {
                windowManager.addView(edgeView, edgeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            edgeView.setVisibility(View.VISIBLE);
            edgeView.animate().translationX(0.0f).alpha(1.0f).setDuration(30);

            // change direction
            if (ShortcutStore.getString(getApplicationContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
                swipeView.rightEdge.setVisibility(View.VISIBLE);
                swipeView.leftEdge.setVisibility(View.GONE);
            } else {
                swipeView.rightEdge.setVisibility(View.GONE);
                swipeView.leftEdge.setVisibility(View.VISIBLE);
            }

        } else {
            edgeView = layoutInflater.inflate(R.layout.swipe_service, null);
            swipeView = (SwipeServiceView) edgeView.findViewById(R.id.swipe_container);

            // keep system back gestures from swallowing swipes on the edge
            swipeView.post(new Runnable() {
                public void run() {
                    Rect swipeRect = new Rect();
                    List<Rect> exclusionList = Collections.singletonList(swipeRect);
                    swipeRect.set(swipeView.getLeft(), swipeView.getTop(), swipeView.getRight(), swipeView.getBottom());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) swipeView.setSystemGestureExclusionRects(exclusionList);
                }
            });

            setupTouchListener();
            windowManager.addView(edgeView, edgeParams);
        }
    }

    /**
     * The first call inflates and adds the lock view. Later calls re-add the kept container and
     * then call reset and start on the lock view. Re-adding a container that is still attached
     * throws; on the screen-off path, onReceive catches that exception.
     */
    private void addLockScreen() {
        if (lockContainer != null) {
            windowManager.addView(lockContainer, createLockParams());
            lockScreenView.reset();
            lockScreenView.start();
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            lockContainer = inflater.inflate(R.layout.service_lockscreen, null);
            lockScreenView = (LockScreenView) lockContainer.findViewById(R.id.lock_view);
            windowManager.addView(lockContainer, createLockParams());
        }
    }

    /**
     * x is the horizontal and pos the vertical offset in pixels from the chosen corner. The size
     * comes from the stored dp values.
     */
    public static WindowManager.LayoutParams createEdgeParams(Context context, int x, int pos) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Size comes from the stored dp values converted to pixels for this display.
        params.height = ImageUtils.dpToPx(context, ShortcutStore.getInt(context, "SET_EDGE_HEIGHT"));
        params.width = ImageUtils.dpToPx(context, ShortcutStore.getInt(context, "SET_EDGE_WIDTH"));
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so keys and the input method keep going to the app underneath. Touches
        // outside the strip are reported to it as ACTION_OUTSIDE.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.y = pos;
        params.x = x;
        // Only a stored "right", in any letter case, anchors to the top-right corner; every other
        // value anchors to the top-left.
        params.gravity = ShortcutStore.getString(context, "SET_EDGE_DIRECTION").equalsIgnoreCase("right") ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;
        return params;
    }

    /**
     * Returns at once while rootView is attached, keeping the existing viewPager. A detached
     * rootView, as after refreshViews removed it, is rebuilt with a new viewPager and added
     * invisible. The strip's touch-down later makes it visible.
     */
    private void addRootView() {

        if (rootView != null) {
            if (rootView.isAttachedToWindow()) {
                return;
            } else {
                rootView = null;
            }
        }

        rootParams = createRootParams();
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.service_root, null);
        viewPager = (ServiceViewPager) rootView.findViewById(R.id.sv_viewpager);

        rootView.setFitsSystemWindows(true);

        rootView.setVisibility(View.INVISIBLE);

        windowManager.addView(rootView, rootParams);

    }

    /**
     * Same full-screen window as the background, but touchable. NOT_TOUCH_MODAL lets touches
     * outside it reach the windows behind, and WATCH_OUTSIDE_TOUCH reports them as ACTION_OUTSIDE.
     * No system UI flags are set here; hideSystemUi applies them when the panel opens.
     */
    private WindowManager.LayoutParams createRootParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        return params;
    }



    /**
     * Starts from default flags, unlike the other builders, and uses TYPE_PHONE below API 26. The
     * window is both touchable and focusable, so the lock view receives touches and keys.
     */
    private WindowManager.LayoutParams createLockParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        params.format = PixelFormat.TRANSLUCENT;

        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        return params;
    }

    /**
     * Two cases. With the strip visible, the panel is closed, so only the root and background are
     * removed, and the root is re-added invisible. With the strip hidden, the panel was open, so
     * all three windows are removed and re-added with the strip visible and the root invisible,
     * which closes the panel. Both cases end by adding a new background. Any failure arms
     * scheduleRestart. The wallpaper reload below runs whether or not the rebuild succeeded.
     */
    private void refreshViews() {
        try {
            //  change the layout of the service
            if (edgeView.getVisibility() == View.VISIBLE) {
                windowManager.removeViewImmediate(rootView);
                windowManager.removeViewImmediate(backgroundView);

                addRootView();
            } else {
                windowManager.removeViewImmediate(rootView);
                windowManager.removeViewImmediate(edgeView);
                windowManager.removeViewImmediate(backgroundView);

                addEdgeView();
                edgeView.setVisibility(View.VISIBLE);
                addRootView();
                rootView.setVisibility(View.INVISIBLE);
            }

            addBackground();
        } catch (Exception e) {
            e.printStackTrace();
            scheduleRestart();
        }

        // The wallpaper is reloaded unless welvirel_prover is "true".
        if (!ShortcutStore.getString(getApplicationContext(), "welvirel_prover").equalsIgnoreCase("true")) {
            new WallpaperLoader().execute();
        }
    }

    /**
     * Acts only when NOTI_SERVICE reads "false" and on API 26 or later. It removes the windows and
     * unregisters the receiver, then arms a one-shot alarm that starts this service with an
     * action-less intent 2000 ms of elapsed time later: called at 50,000 ms, it fires at 52,000.
     * That intent takes the setup path of onStartCommand, and the wakeup alarm type lets it fire
     * while the device sleeps.
     */
    private void scheduleRestart() {
        try {
            Log.d(TAG, "restartService");
            if (ShortcutStore.getString(getApplicationContext(), "NOTI_SERVICE").equalsIgnoreCase("false")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {


                        windowManager.removeViewImmediate(rootView);
                        windowManager.removeViewImmediate(edgeView);
                        windowManager.removeViewImmediate(backgroundView);
                        unregisterReceiver(receiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent restartServiceIntent = new Intent(getApplicationContext(), MainService.class);
                    PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 2000,
                            restartServicePendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the notification opens MainActivity, and the stop button in the expanded view sends
     * the stop_service action to NotificationIntentService. On API 26 and later, the
     * notify-channel channel is created before startForeground, because the channel must exist
     * when the notification is posted.
     */
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_expain);
        RemoteViews smallViews = new RemoteViews(getPackageName(), R.layout.notification);
        Intent stopService = new Intent(this, NotificationIntentService.class);
        stopService.setAction("stop_service");

        remoteViews.setOnClickPendingIntent(R.id.stop_button, PendingIntent.getService(this, 0, stopService, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify-channel");
            builder.setSmallIcon(R.drawable.noti_icon);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("Doing some work...");
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setCustomContentView(smallViews);
            builder.setCustomBigContentView(remoteViews);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            channel = new NotificationChannel(
                    "notify-channel", "test-channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("ahihi");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            startForeground(notificationId, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.drawable.noti_icon);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("Doing some work...");
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setCustomContentView(smallViews);
            builder.setCustomBigContentView(remoteViews);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            startForeground(notificationId, notification);
        }
    }

    /**
     * Passing true also removes the notification; the service itself is not stopped.
     */
    public void stopForegroundService() {
        stopForeground(true);
    }

    /**
     * Touch down shows the root and background windows at once and zeroes the image and float
     * layers, so the later fade starts from nothing. Touch up classifies the gesture from elapsed
     * time and horizontal travel only; vertical travel is recorded but unused. Moves and other
     * actions are ignored. Returning true for every event keeps the gesture on the strip, so its
     * up event arrives here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        swipeView.setOnTouchListener((swipeView, event) -> {

            try {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        backgroundView.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        rootView.setAlpha(1f);
                        ServiceViewPager.backgroundImage.setAlpha(0f);
                        ServiceViewPager.floatBackground.setAlpha(0f);

                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();
                        Log.d("aaa", "t1 " + downTime + "x1 = " + downX + " y1= " + downY);

                        floatAlpha = Preferences.getInstance().getFloat(Preferences.PrefKey.FLOAT_ALPHA, 0) / 100f;
                        bgOpacity = Preferences.getInstance().getFloat(Preferences.PrefKey.BG_OPA, 0) / 100f;
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        upX = event.getX();
                        upY = event.getY();
                        // Under 100 ms with less than 5 px horizontal movement counts as a tap
                        // and closes. Over 100 ms with less than 5 px horizontal movement also
                        // closes. For example, 300 ms and 60 px sideways opens the panel, while
                        // 300 ms and 3 px sideways closes it. Exactly 100 ms matches neither close
                        // branch.
                        if (upTime - downTime < 100 && (Math.abs(upX - downX) < 5)) {
                            rootView.setVisibility(View.INVISIBLE);
                            backgroundView.setVisibility(View.INVISIBLE);
                        } else if (upTime - downTime > 100 && (Math.abs(upX - downX) < 5)) {
                            rootView.setVisibility(View.INVISIBLE);
                            backgroundView.setVisibility(View.INVISIBLE);
                        } else {
                            // The slide direction follows the stored side, not which strip edge
                            // was touched.
                            if (ShortcutStore.getString(getApplicationContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
                                showEdgePanel(true);
                            } else {
                                showEdgePanel(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        });
    }

    /**
     * Fields rather than locals, because the touch-down values must survive until the up event
     * arrives in a later callback.
     */
    float downX, downY, upX, upY;
    long downTime, upTime;

    /**
     * Reads the player state and song details on a worker thread, then hands them to the view
     * pager and the lock view on the main thread. The queue and index come from the playback
     * service when it runs, and otherwise from the saved queue and position. Title and artist come
     * from the file's tags, with the service's current song used when the tag title is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadNowPlayingInfo() {
        new AsyncTask<Void, Void, Void>() {
            ArrayList<Song> songs;
            int songIndex;
            String title = "";
            String artist = "";
            String durationText;
            boolean isFavorite;
            boolean isPlaying = false;

            @Override
            protected Void doInBackground(Void... params) {


                if (!app.isServiceRunning() || (!app.getService().getMediaPlayer().isPlaying())) {
                    isPlaying = false;
                } else {

                    isPlaying = true;

                }
                // Without a ready player, the saved queue and the saved position (default 0) are
                // used.
                if (app.isServiceRunning()) {
                    songs = app.getService().getSongList();

                    songIndex = app.getService().getCurrentIndex();

                } else {
                    songs = app.getDatabaseHelper().getSavedQueue();
                    songIndex = Preferences.getInstance().getInt(Preferences.PrefKey.CURRENT_SONG_POSITION, 0);
                }

                // Whatever was set before a failure, such as an index past the queue end or an
                // unreadable file, is kept. A failure at the first step leaves an empty title and
                // artist, a null duration and no favorite, so the pager then receives " - ".
                try {
                    durationText = Common.formatDuration((int) songs.get(songIndex).duration);


                    File audioFile = new File(songs.get(songIndex).path);
                    //scan tag
                    org.jaudiotagger.audio.AudioFile audiof = AudioFileIO.read(audioFile);
                    // Returns the file's tag, or an empty default one, so getFirst gives an empty
                    // string for a missing field and the fallback below applies.
                    Tag tag = audiof.getTagOrCreateAndSetDefault();
                    title = tag.getFirst(FieldKey.TITLE);
                    artist = tag.getFirst(FieldKey.ARTIST);

                    if (title.equalsIgnoreCase("")) {
                        title = app.getService().getCurrentSong().title;
                        artist = app.getService().getCurrentSong().artist;
                    }
                    isFavorite = app.getFavorites().isFavorite(app.getService().getCurrentSong().songId);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // lockScreenView is null until the lock screen has been shown once. Its call then
                // throws and is caught, after the pager has already been updated.
                try {
                    viewPager.updateMusicStateWithFlag(isPlaying, title + " - " + artist, isFavorite);
                    viewPager.setDurationText(durationText);
                    lockScreenView.setNowPlaying(durationText, isPlaying, title, artist, isFavorite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }


    /**
     * Applied to the root window when the panel opens. KitKat and later get sticky immersive
     * fullscreen. Older versions hide the navigation bar instead, and any touch brings it back.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MainService.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            );
        } else {
            MainService.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

            );
        }
    }


    /**
     * Does nothing unless the root is visible. The root fades over 500 ms, and 510 ms later, just
     * after the fade ends, the strip is restored and the root and background are hidden. The root
     * alpha goes back to 1 for the next opening, the pager returns to page 0, and the music panel
     * is parked one screen width off the stored side: +1080 px for right on a 1080 px wide screen,
     * -1080 for left.
     */
    synchronized void showEdgeAfterDelay(final Context context) {
        if (MainService.rootView.getVisibility() == View.VISIBLE) {
            MainService.rootView.animate().alpha(0f).setDuration(500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    MainService.edgeView.setAlpha(0f);
                    MainService.edgeView.setVisibility(View.VISIBLE);
                    MainService.edgeView.animate().translationX(0.0f).alpha(1.0f).setDuration(400);

                    MainService.rootView.setVisibility(View.INVISIBLE);
                    MainService.rootView.setAlpha(1f);
                    MainService.backgroundView.setVisibility(View.GONE);

                    // reset background
                    ServiceViewPager.backgroundImage.setAlpha(0f);
                    ServiceViewPager.viewPager.setCurrentItem(0);

                    if (ShortcutStore.getString(context, "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
                        ServiceViewPager.musicEdgeView.animate().translationX(MainService.getRealScreenSize(context).x);
                    } else {
                        ServiceViewPager.musicEdgeView.animate().translationX(-MainService.getRealScreenSize(context).x);
                    }

                }
            }, 500 + 10);
        }
    }

    /**
     * Same reset as showEdgeAfterDelay but without the fade delay, for screen-off; the strip fades
     * back in over 30 ms.
     */
    public void dismissRootImmediately(Context context) {
        if (MainService.rootView.getVisibility() == View.VISIBLE) {

            MainService.rootView.setVisibility(View.INVISIBLE);
            MainService.backgroundView.setVisibility(View.GONE);
            // reset background
            ServiceViewPager.backgroundImage.setAlpha(0f);
            ServiceViewPager.viewPager.setCurrentItem(0);

            MainService.edgeView.setVisibility(View.VISIBLE);
            MainService.edgeView.animate().translationX(0.0f).alpha(1.0f).setDuration(30);

            if (ShortcutStore.getString(context, "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
                ServiceViewPager.musicEdgeView.animate().translationX(MainService.getRealScreenSize(context).x);
            } else {
                ServiceViewPager.musicEdgeView.animate().translationX(-MainService.getRealScreenSize(context).x);
            }
        }
    }

    private void animateFade() {
        // With welvirel_prover "true", the alpha values read at touch down are used; otherwise the
        // fixed values 0.3 and 0.9 apply. The background image starts fading in 300 ms after the
        // float layer.
        if (ShortcutStore.getString(getApplicationContext(), "welvirel_prover").equalsIgnoreCase("true")) {
            ServiceViewPager.floatBackground.animate().alpha(floatAlpha).setDuration(800);
            new Handler().postDelayed(() -> ServiceViewPager.backgroundImage.animate().alpha(bgOpacity).setDuration(800), 300);
        } else {
            ServiceViewPager.floatBackground.animate().alpha(0.3f).setDuration(800);
            new Handler().postDelayed(() -> ServiceViewPager.backgroundImage.animate().alpha(0.9f).setDuration(800), 300);
        }
    }

    /**
     * Used for a left-side strip. The panel starts one screen width to the left and decelerates
     * over 400 ms to a translation of its width minus the screen width: 1080 − 1080 = 0 for a
     * full-width panel on a 1080 px screen.
     */
    private void slideOutEdge() {
        ServiceViewPager.musicEdgeView.setX(-getRealScreenSize(getApplicationContext()).x);
        ServiceViewPager.musicEdgeView.animate()
                .translationX(-getRealScreenSize(getApplicationContext()).x + ServiceViewPager.musicEdgeView.getWidth())
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(400);
    }

    /**
     * Used for a right-side strip. The panel starts one screen width to the right and decelerates
     * over 400 ms back to translation 0.
     */
    private void slideInEdge() {
        ServiceViewPager.musicEdgeView.setX(getRealScreenSize(getApplicationContext()).x);
        ServiceViewPager.musicEdgeView.animate()
                .translationX(0)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Runs when the app's task is removed from the recent tasks list; the restart is armed only if
     * scheduleRestart's conditions hold.
     */
    @SuppressLint("ShowToast")
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        scheduleRestart();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Registered at runtime in onCreate, so it hears the five filtered actions only while this
     * service lives. Until viewPager exists, every broadcast is ignored.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (viewPager != null) {

                    String action = intent.getAction();

                    // Extras are tested before actions, so a PLAY_PAUSE extra wins whatever the
                    // action is. An update broadcast without it reloads the song info.
                    if (intent.hasExtra("com.welvirel.tl.player.edgemusic.action.PLAY_PAUSE")) {
                        if (app.isServiceRunning()) {
                            if (app.getService().getMediaPlayer().isPlaying()) {

                                viewPager.updateMusicState(true, null);
                            } else {
                                viewPager.updateMusicState(false, null);
                            }
                            // Null until the lock screen has been shown once.
                            if (lockScreenView != null) {
                                lockScreenView.playButton.setText(app.getService().getMediaPlayer().isPlaying()
                                        ? R.string.edge_pause : R.string.edge_play);
                            }
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        dismissRootImmediately(getApplicationContext());
                        if (Preferences.getInstance().getBoolean(Preferences.PrefKey.SHOW_ON_LOCK, false)) {
                            backgroundView.setVisibility(View.VISIBLE);
                            addLockScreen();
                        }

                        if (!ShortcutStore.getString(getApplicationContext(), "welvirel_prover").equalsIgnoreCase("true")) {
                            new WallpaperLoader().execute();
                        }
                    } else if (intent.hasExtra("JUST_UPDATE_UI") || intent.hasExtra("UP_DATE_NOWACTIVITY_UI") || "com.welvirel.tl.player.edgemusic.action.UPDATE_NOW_PLAYING_UI".equals(action)) {
                        loadNowPlayingInfo();
                    } else if (intent.getAction().equals("CUSTOM_ACTION_CHANGE_THEME")) {
                        viewPager.setTheme(intent.getStringExtra("new_theme"));
                    } else if ("NOTI_SERVICE".equalsIgnoreCase(action)) {
                        stopForegroundService();
                    } else if ("CUSTOM_ACTION_CHANGE_OPACITY".equalsIgnoreCase(action)) {
                        // A missing extra counts as 90.
                        viewPager.setOpacity(intent.getIntExtra("new_opa", 90));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the system wallpaper, blurs it with BitmapBlur using the two settings below, and
     * sets the result as the panel's background image.
     */
    class WallpaperLoader extends AsyncTask<Void, Void, Drawable> {
        private int blurRadius = 3;
        private float blurScale = 0.02f;


        private Drawable loadWallpaper() {


            // Only a BitmapDrawable wallpaper can be blurred; any other drawable fails the cast.
            // That failure, like every Throwable here including out-of-memory errors, yields null.
            // A null bitmap or a null blur result falls back to the unblurred wallpaper.
            try {
                WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                Drawable wallpaperDrawable = manager.getDrawable();

                if (wallpaperDrawable == null) {
                    return wallpaperDrawable;
                }


                Bitmap fullSizeBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                if (fullSizeBitmap == null) {
                    return wallpaperDrawable;
                }

                // apply blur
                Bitmap blurredBitmap = BitmapBlur.blur(fullSizeBitmap, blurScale, blurRadius);
                return blurredBitmap != null ? new BitmapDrawable(resources, blurredBitmap) : wallpaperDrawable;
            } catch (Throwable e) {


                return null;
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return loadWallpaper();
        }

        @Override
        protected void onPostExecute(Drawable value) {
            super.onPostExecute(value);
            // update background
            if (value != null && ServiceViewPager.backgroundImage != null && viewPager != null) {
                ServiceViewPager.backgroundImage.setImageDrawable(value);
            }
        }
    }
}
