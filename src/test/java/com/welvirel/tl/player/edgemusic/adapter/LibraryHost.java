/*
 * Helpers for the library tests. start() makes background work synchronous and returns a themed
 * AppCompatActivity with storage granted; show() attaches a page and drains the main looper; row()
 * and texts() read what a list displays. start() must come before show(), because the executor and
 * scheduler overrides have to be in place before a page begins loading.
 */
package com.welvirel.tl.player.edgemusic.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Test infrastructure of the library tests: an activity that hosts a library page, background work
 * run in place, and the texts a list shows.
 */
public final class LibraryHost {

    /**
     * The class holds only static helpers.
     */
    private LibraryHost() {
    }

    public static AppCompatActivity start() {
        // AsyncTasks run on the calling thread, so a page's loads are finished by the time show()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the built activity before setup() creates it, so the activity's
        // views are created with that theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    public static <T extends Fragment> T show(AppCompatActivity activity, T fragment) {
        // The page fills the window's content view, and commitNow() creates its view before
        // returning; idle() then runs anything the page posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view that the list shows for a position, after a layout pass. */
    public static View row(RecyclerView list, int position) {
        // An exact 480 x 4000 px size gives a layout tall enough to hold many rows; a position
        // whose row falls below 4000 px has no holder afterwards.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view of each row, as the list's adapter binds it. */
    public static List<String> texts(RecyclerView list, int textId) {
        // A fresh holder is created and bound for each position rather than reading laid-out rows,
        // so every item counts however long the list is, and no measuring is needed.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
