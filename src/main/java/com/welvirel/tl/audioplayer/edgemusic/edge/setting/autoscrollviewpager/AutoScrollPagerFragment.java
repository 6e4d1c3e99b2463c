/*
 * Shows a one-page, auto-scrolling banner for another app and opens that app's store listing when
 * tapped. onViewCreated wires the views from the inflated layout. A one-item adapter fills the
 * pager with a local image, and a page-change listener keeps the indicator, title and detail text
 * in step with the selected position. Both a page click and the install button go through
 * openPlayStore. The static title, detail and package arrays are indexed by pager position, so
 * each must hold at least as many entries as the adapter's count.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.setting.autoscrollviewpager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;

public class AutoScrollPagerFragment extends Fragment {

    private static String[] imageUrls = new String[]{
            "https://raw.githubusercontent.com/sampleuser/imagebackground/master/bg_store_oneui2.png",
            "https://raw.githubusercontent.com/sampleuser/imagebackground/master/bg_new.png"};
    public static String[] pageTitles = new String[]{
            "Launcher Easy, Simple and Music control"
    };

    public static String[] pageDetails = new String[]{
            "Best Launcher for your device"
    };

    public static String[] packageNames = new String[]{
            "com.welvirel.launchermusic"
    };


    /**
     * Passed by value to startAutoScroll in onViewCreated, so changing this field afterwards does
     * not affect a pager that is already scrolling.
     */
    private int scrollInterval = 3500;

    /**
     * Builds a market details intent for the package, and NEW_TASK lets it start from a context
     * that is not an Activity. Any exception, such as no app handling the market scheme, is caught
     * and shown as a short toast instead of crashing.
     */
    private void openPlayStore(Context ctx, String packageName)
    {
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + packageName));
            viewIntent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(viewIntent);
        } catch (Exception e) {
            Toast.makeText(ctx, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(com.welvirel.tl.player.edgemusic.R.layout.fragment_auto_scroll_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AutoScrollViewPager pager = view.findViewById(com.welvirel.tl.player.edgemusic.R.id.pager);
        final TextView titleView = view.findViewById(com.welvirel.tl.player.edgemusic.R.id.title);
        final TextView detailView = view.findViewById(com.welvirel.tl.player.edgemusic.R.id.detail);
        final PageIndicatorView indicator = view.findViewById(com.welvirel.tl.player.edgemusic.R.id.indicator);
        indicator.setCount(pageTitles.length);
        // ViewPager does not call onPageSelected for the initial page, so position 0 is selected
        // here by hand.
        indicator.setSelection(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setSelection(position);
                titleView.setText(pageTitles[position]);
                detailView.setText(pageDetails[position]);
            }
        });

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Fixed at one page, matching the single entry in each static array. Raising it
                // means extending pageTitles, pageDetails and packageNames, or the listeners will
                // index past their ends.
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every position loads the same drawable, because position is not used here.
                Picasso.get().load(com.welvirel.tl.player.edgemusic.R.drawable.bg_launcher).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setScrollFactor(5.0);
        pager.setOffscreenPageLimit(4);
        pager.startAutoScroll(scrollInterval);
        pager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager viewPager, int pos) {
                // requireContext is resolved at click time and throws if the fragment is no longer
                // attached.
                openPlayStore(requireContext(), packageNames[pos]);
            }
        });

        RelativeLayout installBtn = view.findViewById(com.welvirel.tl.player.edgemusic.R.id.install_now);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single page, getCurrentItem is always 0, so this opens the same listing
                // as a page click.
                openPlayStore(requireContext(), packageNames[pager.getCurrentItem()]);
            }
        });
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        // Passes straight through to the superclass with no extra work.
        super.c(savedInstanceState);
    }
}
