/*
 * A full-screen RelativeLayout that hosts a two-page ViewPager for the edge music panel. Page 0
 * holds the background image, the float background and the music edge view, and page 1 holds the
 * main page view. Pages are built inside the adapter's instantiateItem, which also fills the
 * static fields that MainService and other code reach directly. The page listener moves live
 * updates between pages, and the public setters forward track state to both pages. Those setters
 * dereference musicView and mainPage, so they must run only after the adapter has instantiated
 * both pages.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.service;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvirel.tl.audioplayer.edgemusic.Common;
import com.welvirel.tl.audioplayer.edgemusic.edge.model.BitmapBlur;
import com.welvirel.tl.audioplayer.edgemusic.edge.provider.SettingsStore;
import com.welvirel.tl.audioplayer.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.audioplayer.edgemusic.preferences.AppPreferences;
import com.welvirel.tl.audioplayer.edgemusic.util.image.ImageUtils;
import com.welvirel.tl.player.edgemusic.R;
import com.squareup.picasso.Picasso;

public class ServiceViewPager extends RelativeLayout {
    /**
     * Static, so every new ServiceViewPager overwrites the pager that other classes see.
     */
    public static ViewPager viewPager;

    /**
     * firstPage and secondPage are assigned only inside instantiateItem, so they stay null until
     * the pager has laid out its pages.
     */
    View firstPage, secondPage;TextView guideText;
    PageChangeListener pageChangeListener;

    public ServiceViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViewPager(context);
    }

    public ServiceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViewPager(context);
    }

    public ServiceViewPager(Context context) {
        super(context);
        setupViewPager(context);
    }

    private Resources resources;
    public static ImageView backgroundImage;


    /**
     * The pager is inflated with a null parent, so the layout params of the layout's root are
     * ignored and addView gives it this RelativeLayout's default params.
     */
    private void setupViewPager(final Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewPager = (ViewPager) inflater.inflate(R.layout.service_viewpager, null);

        addView(viewPager);

        viewPager.setAdapter(null);

        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A false reverse-drawing flag keeps the normal child drawing order while
        // FadePageTransformer fades pages during a swipe.
        viewPager.setPageTransformer(false, new FadePageTransformer());

        ServicePagerAdapter adapter = new ServicePagerAdapter(getContext());
        viewPager.setAdapter(adapter);
        // ViewPager raises a limit below 1 to 1, so with only two pages both stay instantiated and
        // the static views stay alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0, true);
    }

    /**
     * The static views below are reassigned each time page 0 is set up, and they are null before
     * that.
     */
    public static MusicEdgeView musicView;
    public static View floatBackground;
    MusicMainView mainPage;

    private void setupFirstPage(RelativeLayout view) {
        // Because inflate is given a root, it returns that root, so firstPage is the pager page
        // itself rather than the inflated child.
        firstPage = RelativeLayout.inflate(getContext(), R.layout.service_root_view1, view);

        TextView guideText = this.firstPage.findViewById(R.id.user_guild_1);
        this.guideText = guideText;
        // The guide text is shown only the first time the service page appears
        if (!SettingsStore.getString(getContext(), "FIST_TIME_SERVICE_1").equalsIgnoreCase("false")) {
            this.guideText.setVisibility(View.VISIBLE);
            SettingsStore.putString(getContext(), "FIST_TIME_SERVICE_1", "false");
        } else {
            this.guideText.setVisibility(View.GONE);
        }

        // The cast throws ClassCastException if this view was built with any context that is not a
        // Common.
        final Common context = (Common) getContext();

        // The timed steps collapse the panel. The root and background views are hidden at 500 ms,
        // and the edge view becomes visible at 800 ms, when its delayed fade-in to full alpha
        // starts.
        this.firstPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainService.edgeView.setAlpha(0.0f);
                MainService.edgeView.animate().alpha(1.0f).setDuration(500).setStartDelay(800);
                new Handler().postDelayed(() -> MainService.edgeView.setVisibility(View.VISIBLE), 800);
                new Handler().postDelayed(() -> {
                    MainService.rootView.setVisibility(View.GONE);
                    MainService.backgroundView.setVisibility(View.GONE);
                    MainService.rootView.setAlpha(0.0f);
                }, 500);

                // When the edge is on the right, the music view slides right by its own width;
                // otherwise it slides left by the full real screen width.
                if (SettingsStore.getString(ServiceViewPager.this.getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
                    ServiceViewPager.musicView.animate().translationX((float) ServiceViewPager.musicView.getWidth()).setInterpolator(new DecelerateInterpolator()).setDuration(400);
                } else {
                    ServiceViewPager.musicView.animate().translationX((float) (-MainService.getRealScreenSize(ServiceViewPager.this.getContext()).x)).setInterpolator(new DecelerateInterpolator()).setDuration(400);
                }

                ServiceViewPager.backgroundImage.animate().alpha(0.0f).setDuration(500);
                ServiceViewPager.floatBackground.animate().alpha(0.0f).setDuration(500);
                ServiceViewPager.this.guideText.setVisibility(View.GONE);
            }
        });


        // Both backgrounds start fully transparent, and the music view starts invisible and one
        // screen width to the left.
        backgroundImage = this.firstPage.findViewById(R.id.backgroud_service);
        backgroundImage.setAlpha(0f);

        floatBackground = this.firstPage.findViewById(R.id.float_backgroud_service);
        floatBackground.setAlpha(0f);

        musicView = this.firstPage.findViewById(R.id.music_service_view);
        musicView.setVisibility(View.INVISIBLE);
        musicView.setX((float) (-MainService.getRealScreenSize(getContext()).x));
        // Sources are tried in order: a positive drawable id, then a non-empty URI loaded through
        // Picasso, then stored bitmap bytes. If none is set, or any step throws, the float and
        // background opacity preferences are set to 50 and 80 and the blurred wallpaper is loaded.
        try {
            if (SettingsStore.getInt(getContext(), "IMAGE_EDGE_LAYOUT") > 0) {
                int imageId = SettingsStore.getInt(getContext(), "IMAGE_EDGE_LAYOUT");
                backgroundImage.setImageResource(imageId);
            } else if (!SettingsStore.getString(getContext(), "IMAGE_EDGE_LAYOUT_URI").equalsIgnoreCase("")) {
                Uri uri = Uri.parse(SettingsStore.getString(getContext(), "IMAGE_EDGE_LAYOUT_URI"));
                Picasso.get().load(uri).into(backgroundImage);
            } else {
                if (SettingsStore.getBitmapData(getContext(), "IMAGE_EDGE_LAYOUT_BITMAP") != null) {
                    backgroundImage.setImageBitmap(ImageUtils.decodeBitmap(SettingsStore.getBitmapData(getContext(), "IMAGE_EDGE_LAYOUT_BITMAP")));
                } else {
                    AppPreferences.getInstance().setFloat(AppPreferences.PreferenceKey.FLOAT_ALPHA, 50.0f);
                    AppPreferences.getInstance().setFloat(AppPreferences.PreferenceKey.BG_OPA, 80.0f);
                    new WallpaperBlurTask().execute();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppPreferences.getInstance().setFloat(AppPreferences.PreferenceKey.FLOAT_ALPHA, 50.0f);
            AppPreferences.getInstance().setFloat(AppPreferences.PreferenceKey.BG_OPA, 80.0f);
            new WallpaperBlurTask().execute();
        }
    }

    /**
     * Reads the system wallpaper off the UI thread, shrinks and blurs it with scale 0.02 and
     * radius 3, and shows the result in backgroundImage.
     */
    class WallpaperBlurTask extends AsyncTask<Void, Void, Drawable> {
        private int blurRadius = 3;
        private float blurScale = 0.02f;

        WallpaperBlurTask() {
        }

        /**
         * Returns null when there is no wallpaper or when anything throws, including a wallpaper
         * drawable that is not a BitmapDrawable. It falls back to the unblurred wallpaper when the
         * bitmap or the blur result is null.
         */
        private Drawable loadWallpaperBlur() {
            try {
                Drawable wallpaperDrawable = WallpaperManager.getInstance(ServiceViewPager.this.getContext()).getDrawable();
                if (wallpaperDrawable == null) {
                    return wallpaperDrawable;
                }
                Bitmap preBlur = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                if (preBlur == null) {
                    return wallpaperDrawable;
                }
                Bitmap afterBlur = BitmapBlur.blur(preBlur, this.blurScale, this.blurRadius);
                if (afterBlur != null) {
                    return new BitmapDrawable(ServiceViewPager.this.resources, afterBlur);
                }
                return wallpaperDrawable;
            } catch (Throwable throwable) {
                return null;
            }
        }

        @Override
        protected Drawable doInBackground(Void... voids) {
            return loadWallpaperBlur();
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            ImageView imageView;
            // A null drawable falls back to the bundled skin_bg resource.
            if (drawable != null && (imageView = ServiceViewPager.backgroundImage) != null) {
                imageView.setImageDrawable(drawable);
            } else {
                ServiceViewPager.backgroundImage.setImageResource(R.drawable.skin_bg);
            }
        }
    }

    /**
     * Like page 0, secondPage is the passed container itself because inflate is given a root.
     */
    private void setupSecondPage(RelativeLayout view) {
        secondPage = RelativeLayout.inflate(getContext(), R.layout.service_root_view2, view);
        mainPage = secondPage.findViewById(R.id.page2);

        // Setting any click listener makes the view clickable, so taps on the main page are
        // consumed instead of reaching its parents.
        mainPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
    }

    /**
     * Position is the page's offset from the current page in page widths. A page leaving to the
     * left at -0.25 gets alpha 0.75 and a translation of 0.25 times its width, which cancels the
     * scroll so it fades in place. An incoming page at position 1 already has alpha 0.6.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer {


        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            if (position < -1.0f) {

                page.setAlpha(0.0f);
            } else if (position <= 0.0f) {
                page.setAlpha(1.0f + position);
                page.setTranslationX(((float) pageWidth) * (-position));
            } else if (position <= 1.0f) {
                page.setAlpha(1.6f - position);
                page.setTranslationX(0.0f);
            } else {
                page.setAlpha(0.0f);
            }
        }
    }

    /**
     * Relies on mainPage and musicView being set, which holds once the adapter has instantiated
     * both pages.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageSelected(int position) {
            // Page 1 gets fresh views and resumes updates, while selecting page 0 pauses the main
            // page and notifies the music view.
            if (position == 1) {
                ServiceViewPager.this.mainPage.updateViews();
                ServiceViewPager.this.mainPage.onPageShown();
                guideText.setVisibility(View.GONE);
            } else {
                ServiceViewPager.this.mainPage.pauseUpdates();
                ServiceViewPager.this.mainPage.onPageHidden();
                musicView.onPageShown();
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("", "");
        }

        public void onPageScrollStateChanged(int state) {
            Log.d("", "");
        }
    }

    /**
     * Runs the same collapse as the page 0 click, but the music view slides a full screen width
     * either way without an interpolator, and floatBackground is not faded.
     */
    public void launchMainActivity() {
        MainService.edgeView.setAlpha(0.0f);
        MainService.edgeView.animate().alpha(1.0f).setDuration(500).setStartDelay(800);
        new Handler().postDelayed(() -> MainService.edgeView.setVisibility(View.VISIBLE), 800);
        new Handler().postDelayed(() -> {
            MainService.rootView.setVisibility(View.GONE);
            MainService.backgroundView.setVisibility(View.GONE);
            MainService.rootView.setAlpha(0.0f);
        }, 500);

        if (SettingsStore.getString(getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
            musicView.animate().translationX((float) MainService.getRealScreenSize(getContext()).x).setDuration(500);
        } else {
            musicView.animate().translationX((float) (-MainService.getRealScreenSize(getContext()).x)).setDuration(500);
        }

        ServiceViewPager.backgroundImage.animate().alpha(0.0f).setDuration(500);

        Intent i = new Intent(getContext(), MainActivity.class);
        // NEW_TASK is required because this view's context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The 600 ms delay starts the activity just after the 500 ms fades and the root hiding
        // have finished.
        new Handler().postDelayed(() -> getContext().startActivity(i), 600);
    }

    public void setMusicLevel(int level) {
        musicView.setMusicLevel(level);

    }

    public void setMusicText(String status) {
        musicView.setMusicText(status);
    }

    public void setMusicActive(boolean isPlayingMusic) {
        musicView.setMusicActive(isPlayingMusic);
    }

    /**
     * Unlike setMusicTrackWithFlag, this also refreshes the main page's views right away.
     */
    public void setMusicTrack(final boolean type, final String title) {
        musicView.setMusicTrack(type, title);
        mainPage.setMusicTrack(type, title);
        mainPage.updateViews();
    }

    public void setMusicTrackWithFlag(final boolean type, final String title, Boolean currentFlag) {
        musicView.setMusicTrackWithFlag(type, title, currentFlag);
        mainPage.setMusicTrackWithFlag(type, title, currentFlag);

    }

    /**
     * Resets both pages, so both must have been instantiated.
     */
    public void resetPages() {
        musicView.reset();
        mainPage.reset();
    }

    public void setMusicSubtitle(String text) {
        musicView.setMusicSubtitle(text);
        mainPage.setMusicSubtitle(text);
    }

    public void setMusicEnabled(boolean v) {
        musicView.setMusicEnabled(v);
        mainPage.setMusicEnabled(v);
    }

    /**
     * Serves exactly two pages, each built by the outer class's setup methods, which reassign the
     * outer fields on every call.
     */
    class ServicePagerAdapter extends PagerAdapter {
        Context context;

        public ServicePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps notifyDataSetChanged from destroying and rebuilding either
            // page.
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        /**
         * With a root passed in, inflate returns that root. So firstPage and secondPage are p
         * itself, which is what gets added, returned, matched by identity in isViewFromObject and
         * cast back in destroyItem().
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout p;
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Inflated without attaching, so the page is added to the container only once, after
            // setup has filled it.
            p = (RelativeLayout) inflater.inflate(R.layout.service_pager, container, false);
            if (position == 0) {
                setupFirstPage(p);
                container.addView(firstPage);

                return ServiceViewPager.this.firstPage;
            } else {

                setupSecondPage(p);
                container.addView(secondPage);

                return ServiceViewPager.this.secondPage;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A later instantiateItem for this position rebuilds the page and reassigns the
            // related outer and static fields.
            container.removeView((RelativeLayout) object);
        }

    }

    public void refreshMainPage() {
        mainPage.refresh();
    }

    /**
     * Sets only the page 0 background image, not floatBackground.
     */
    public void setBackgroundServiceAlpha(float backgroundAlpha) {
        ServiceViewPager.backgroundImage.setAlpha(backgroundAlpha);
    }

}
