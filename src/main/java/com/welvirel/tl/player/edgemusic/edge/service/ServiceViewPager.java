/*
 * Hosts a two-page ViewPager for the floating panel. Page 0 is the music edge strip over a
 * background, which is either a blurred wallpaper or a stored image; page 1 is the full music main
 * view. The adapter inflates each page on demand and stores its views in fields, several of them
 * static so MainService and others can reach them. The public setters pass state to both music
 * views, so both pages must have been instantiated before they are called. Tapping page 0 or
 * calling openMainActivity slides the panel away and hands back to MainService's edge view;
 * openMainActivity also launches MainActivity.
 */
package com.welvirel.tl.player.edgemusic.edge.service;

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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.BitmapBlur;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.utils.Preferences;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.squareup.picasso.Picasso;

public class ServiceViewPager extends RelativeLayout {
	
	/**
	 * Set by setupFirstPage and setupSecondPage; instantiateItem returns them as the page keys
	 * that isViewFromObject compares against.
	 */
	View rootView1, rootView2;
	/**
	 * These statics are overwritten whenever a new instance inflates its pages, so they refer to
	 * the most recently built pager.
	 */
	public static ViewPager viewPager;
	public static MusicEdgeView musicEdgeView;
	public static ImageView backgroundImage;
	public static View floatBackground;
	/**
	 * Assigned only when page 1 is instantiated; PageChangeListener and most public setters
	 * dereference it.
	 */
	MusicMainView musicMainView;
	Context context;
	PageChangeListener pageListener;
	TextView userGuide;
	
	Common common;
	
	private Resources resources;
	
	public ServiceViewPager (Context context){
		super(context);
		this.context = context;
		init(context);
	}
	
	public ServiceViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		init(context);
	}
	
	public ServiceViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewPager = (ViewPager) inflater.inflate(R.layout.service_viewpager, null);
		
		addView(viewPager);
		viewPager.setAdapter(null);
		
		pageListener = new PageChangeListener();
		viewPager.addOnPageChangeListener(pageListener);
		viewPager.setPageTransformer(false, new DepthPageTransformer());
		
		ServicePagerAdapter pagerAdapter = new ServicePagerAdapter(getContext());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0, true); // start from the first page
		
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener 
	{
		@Override
		public void onPageSelected(int position) {
			Log.d("", "");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.d("", "");
		}

		// Called when the sliding state changes (e.g. begins being dragged, etc)
		@Override
		public void onPageScrollStateChanged(int state) {
			// Only DRAGGING pauses; SETTLING and IDLE both take the else branch, so resume can run
			// twice for one swipe.
			if(state == ViewPager.SCROLL_STATE_DRAGGING)
			{
				musicMainView.pauseUpdates();
				musicMainView.pauseAnimation();
				
				// The first drag also hides the first-run guide for the rest of this view's life.
				userGuide.setVisibility(View.GONE);
			}
			
			else{
				musicMainView.resumeUpdates();
				musicMainView.resumeAnimation();
				
				musicEdgeView.resumeAnimation();
			}
		}
	}
	
	class ServicePagerAdapter extends PagerAdapter {
		Context context;
		
		public ServicePagerAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Keeps both pages in place when the adapter is notified of changes, instead of
			// rebuilding them.
			return POSITION_UNCHANGED;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			RelativeLayout layout = (RelativeLayout)inflater
					.inflate(R.layout.service_pager, container, false);
			
			// getCount is 2, so any position other than 0 here is page 1.
			if (position == 0) {
				setupFirstPage(layout);
				// View.inflate with a non-null root returns that root, so rootView1 is the fresh
				// layout itself, which is why the RelativeLayout casts below hold.
				container.addView(rootView1);
				return rootView1;
				
			} else {
				setupSecondPage(layout);
				container.addView(rootView2);
				return rootView2;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RelativeLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}
		
		@Override
		public int getCount() {
			return 2;
		}
	}
	
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		
	    @Override
	    public void transformPage(View view, float position) {
	    	int pageWidth = view.getWidth();
	    	
	    	// Example at position 0.5: alpha is 1.6 - 0.5 = 1.1, so a page entering from the right
	    	// stays fully opaque until it is 0.6 of a page away, and reaches 0.6 at position 1.
	    	if (position < -1) { // [-Infinity,-1)
	    		// This page is way off-screen to the left.
	    		view.setAlpha(0f);
	    		
	    	} else if (position <= 0) { // [-1,0]
	    		// Fade the page out and counteract the default slide transition
	    		view.setAlpha(1 + position);
	    		// Cancels the slide so the outgoing page stays put while fading; with width 1080
	    		// at position -0.25, translation is 270 and alpha 0.75.
	    		view.setTranslationX(pageWidth * -position);
	    		
	    	} else if (position <= 1) { // (0,1]
	    		// Fade the page with the default slide transition
	    		view.setAlpha(1.6f - position);
	    		// Clears any offset left from when this page was on the left side.
	    		view.setTranslationX(0);
	    		
	    	} else {
	    		// This page is way off-screen to the right.
	    		view.setAlpha(0f);
	    	}
	    }
	}

	private void setupFirstPage(RelativeLayout layout) {
		
		rootView1 = inflate(getContext(), R.layout.service_root_view1, layout);
		
		userGuide = (TextView) rootView1.findViewById(R.id.user_guild_1);
		
		// The guide shows once: any stored value other than "false" (any case) counts as first
		// time, and the flag is then written as "false".
		if (!ShortcutStore.getString(getContext(), "FIST_TIME_SERVICE_1").equalsIgnoreCase("false")) {
			userGuide.setVisibility(View.VISIBLE);
			ShortcutStore.putString(getContext(), "FIST_TIME_SERVICE_1", "false");
		} else {
			userGuide.setVisibility(View.GONE);
		}
		
		// Requires the view's context to be a Common; any other context throws ClassCastException
		// here.
		common = (Common) getContext();
		
		rootView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The edge view goes transparent and fades in over 500 ms after an 800 ms delay,
				// matching showGlow at 800 ms; the panel roots are hidden at 500 ms, once the
				// 400–500 ms exit animations have run.
				MainService.edgeView.setAlpha(0f);
				MainService.edgeView.animate().alpha(1f).setDuration(500).setStartDelay(800);
				new Handler().postDelayed(() -> showGlow(), 800);
				new Handler().postDelayed(() -> hideViews(), 500);

				// "right" slides the strip right by its own width; any other value slides it left
				// by the full real screen width.
				if (ShortcutStore.getString(getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
					musicEdgeView.animate().translationX(musicEdgeView.getWidth()).setInterpolator(new DecelerateInterpolator()).setDuration(400);
				} else {
					musicEdgeView.animate().translationX(-MainService.getRealScreenSize(getContext()).x).setInterpolator(new DecelerateInterpolator()).setDuration(400);
				}
				backgroundImage.animate().alpha(0f).setDuration(500);
				floatBackground.animate().alpha(0f).setDuration(500);
				userGuide.setVisibility(View.GONE);

			}

			private void showGlow() {
				MainService.edgeView.setVisibility(View.VISIBLE);
			}

			private void hideViews() {
				MainService.rootView.setVisibility(View.GONE);
				MainService.backgroundView.setVisibility(View.GONE);
				MainService.rootView.setAlpha(0f);
			}

		});

		backgroundImage = (ImageView) rootView1.findViewById(R.id.backgroud_service);
		// Both backgrounds start transparent and stay hidden until something raises their alpha,
		// for example setBackgroundServiceAlpha.
		backgroundImage.setAlpha(0f);

		floatBackground = rootView1.findViewById(R.id.float_backgroud_service);
		floatBackground.setAlpha(0f);
		
		musicEdgeView = (MusicEdgeView) rootView1.findViewById(R.id.music_service_view);
		musicEdgeView.setVisibility(View.INVISIBLE);
		// The strip starts hidden and parked one screen width to the left.
		musicEdgeView.setX(-MainService.getRealScreenSize(getContext()).x);
		
		// Unless "welvirel_prover" is "true", the blurred wallpaper is used. Otherwise stored
		// backgrounds are tried in order: resource id, then URI string, then bitmap blob, and the
		// wallpaper is the last resort.
		if (!ShortcutStore.getString(getContext(), "welvirel_prover").equalsIgnoreCase("true")) {
			new WallpaperLoader().execute();
		} else {
			try {
				if (ShortcutStore.getInt(getContext(), "IMAGE_EDGE_LAYOUT") > 0){
					int imageResId = ShortcutStore.getInt(getContext(), "IMAGE_EDGE_LAYOUT");
					backgroundImage.setImageResource(imageResId);
				}
				else if (!ShortcutStore.getString(getContext(), "IMAGE_EDGE_LAYOUT_URI").equalsIgnoreCase("")) {
					Uri imageUri = Uri.parse(ShortcutStore.getString(getContext(), "IMAGE_EDGE_LAYOUT_URI"));
					Picasso.get()
							.load(imageUri)
							.into(backgroundImage);
				}
				else if (ShortcutStore.getBlob(getContext(), "IMAGE_EDGE_LAYOUT_BITMAP") != null) {
					backgroundImage.setImageBitmap(ImageUtils.decodeBitmap(ShortcutStore.getBlob(getContext(), "IMAGE_EDGE_LAYOUT_BITMAP")));
				}
				else {
					// Before falling back to the wallpaper, FLOAT_ALPHA is written as 50 and
					// BG_OPA as 80; the catch below does the same.
					Preferences.getInstance().putFloat(Preferences.PrefKey.FLOAT_ALPHA, 50f);
					Preferences.getInstance().putFloat(Preferences.PrefKey.BG_OPA, 80f);
					new WallpaperLoader().execute();
				}

			} catch (Exception e) {
				// Any exception on the stored-image path, such as a bad URI or a failed decode,
				// takes the same wallpaper fallback.
				e.printStackTrace();
				Preferences.getInstance().putFloat(Preferences.PrefKey.FLOAT_ALPHA, 50f);
				Preferences.getInstance().putFloat(Preferences.PrefKey.BG_OPA, 80f);
				new WallpaperLoader().execute();
			}
		}
	}

	private void setupSecondPage(RelativeLayout layout) {
		rootView2 = inflate(getContext(), R.layout.service_root_view2, layout);
		musicMainView = (MusicMainView) rootView2.findViewById(R.id.page2);
		// Page 1's background is applied from the "EDGE_MAIN_LAYOUT" settings onto its image and
		// float views.
		ImageUtils.applyFloatBackground(getContext(), "EDGE_MAIN_LAYOUT", (ImageView) rootView2.findViewById(R.id.main_page_bg), rootView2.findViewById(R.id.main_page_float_bg));
		// Setting a listener makes the view clickable, so taps on the main view are consumed there
		// and do not reach page-level handlers.
		musicMainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Fetching and blurring the wallpaper runs in doInBackground; onPostExecute applies the result
	 * on the UI thread.
	 */
	class WallpaperLoader extends AsyncTask<Void, Void, Drawable> {
		private int blurRadius = 3;
		private float blurAmount = 0.02f;

		private Drawable loadWallpaper() {
			try {
				Drawable wallpaperDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
				if (wallpaperDrawable == null) {
					return wallpaperDrawable;
				}
				
				// A wallpaper that is not a BitmapDrawable throws here; the catch turns that into
				// null, so skin_bg is shown.
				Bitmap wallpaperBitmap = ((BitmapDrawable)wallpaperDrawable).getBitmap();
				
				if (wallpaperBitmap == null) {
					return wallpaperDrawable;
				}

				// Blurs with amount 0.02 and radius 3; if blur returns null, the unblurred
				// wallpaper is returned instead.
				wallpaperBitmap = BitmapBlur.blur(wallpaperBitmap, blurAmount, blurRadius);

				if (wallpaperBitmap != null) {
					return new BitmapDrawable(resources, wallpaperBitmap);
				}
				
				return wallpaperDrawable;

			} catch (Throwable t) {
				// Catching Throwable also covers errors such as running out of memory on a large
				// wallpaper; null leads to the default skin.
				return null;
			}
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return loadWallpaper();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// Both a null result and a missing backgroundImage take the else branch, which sets
			// R.drawable.skin_bg.
			if (result != null && backgroundImage != null) {
				backgroundImage.setImageDrawable(result);
			} else {
				backgroundImage.setImageResource(R.drawable.skin_bg);
			}
		}

	}

	private void startActivitySafely(Intent intent) {
		// Called 600 ms into openMainActivity's exit sequence.
		getContext().startActivity(intent);
	}

	/**
	 * Used by openMainActivity's delayed posts; they do the same as showGlow and hideViews in the
	 * page-0 click handler.
	 */
	private static void showMainServiceView() {
		MainService.edgeView.setVisibility(View.VISIBLE);
	}

	private static void hideMainServiceViews() {
		MainService.rootView.setVisibility(View.GONE);
		MainService.backgroundView.setVisibility(View.GONE);
		MainService.rootView.setAlpha(0f);
	}
	
	public void resetViews(){
		musicEdgeView.reset();
		musicMainView.reset();
	}
	
	public void setOpacity(int opacity){
		musicEdgeView.setOpacity(opacity);
	}
	
	public void setTheme(String theme){
		musicEdgeView.setTheme(theme);
	}
	
	public void setEdgeOnRight(boolean right){
		musicEdgeView.setEdgeOnRight(right);
	}
	
	public void updateMusicState(boolean state, String s){
		musicEdgeView.updateMusicState(state, s);
		musicMainView.updateMusicState(state, s);
		// A state update restarts the main view's progress updates; only a drag pauses them.
		musicMainView.resumeUpdates();
	}
	
	/**
	 * Unlike updateMusicState, this does not resume the main view's updates.
	 */
	public void updateMusicStateWithFlag(boolean state, String s, Boolean b){
		musicEdgeView.updateMusicStateWithFlag(state, s, b);
		musicMainView.updateMusicStateWithFlag(state, s, b);
	}
	
	public void refreshMainPage(){
		musicMainView.refresh();
	}
	
	public void setDurationText(String text){
		musicEdgeView.setDurationText(text);
		musicMainView.setDurationText(text);
	}
	
	public void setFavorite(boolean isFavorite){
		musicEdgeView.setFavorite(isFavorite);
		musicMainView.setFavorite(isFavorite);
	}
	
	/**
	 * This follows the page-0 tap exit, with some differences. Here the strip slides a full screen
	 * width either way over 500 ms with the default interpolator, and floatBackground is not
	 * faded. FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an Activity.
	 */
	public void openMainActivity() {
		MainService.edgeView.setAlpha(0f);
		MainService.edgeView.animate().alpha(1f).setDuration(500).setStartDelay(800);
		new Handler().postDelayed(() -> showMainServiceView(), 800);
		new Handler().postDelayed(() -> hideMainServiceViews(), 500);
		if (ShortcutStore.getString(getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
			musicEdgeView.animate().translationX(MainService.getRealScreenSize(getContext()).x).setDuration(500);
		} else {
			musicEdgeView.animate().translationX(-MainService.getRealScreenSize(getContext()).x).setDuration(500);
		}

		backgroundImage.animate().alpha(0f).setDuration(500);

		final Intent intent = new Intent(getContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		new Handler().postDelayed(() -> startActivitySafely(intent), 600);
	}
	
	public void setBackgroundServiceAlpha(float f)
	{
		// Affects only the page-0 background image, not floatBackground.
		backgroundImage.setAlpha(f);
	}
}
