/*
 * Builds and shows a star-rating prompt through a fluent builder that holds the context, the
 * threshold and the cancelable flag. A rating entered by the user stores the "SHOW_NEVER" flag,
 * closes the dialog and then opens either the store page or MainActivity's feedback dialog,
 * depending on the threshold. The Never button stores the same flag; Later only dismisses.
 */
package com.welvirel.tl.player.edgemusic.DialogWelvirel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;

/**
 * Asks for stars. At or above the threshold the store page opens, below it the feedback form.
 * A rating or "Never" ends the asking ("SHOW_NEVER"); "Later" only closes the dialog.
 */
public class RatingDialog extends AlertDialog {

    private final RatingDialogBuilder builder;

    private RatingDialog(RatingDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        View view = View.inflate(builder.context, R.layout.rating_dialog, null);
        ((RatingBar) view.findViewById(R.id.rating_bar)).setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // Only ratings made by the user's touch count, so setting the bar from code never
            // triggers onRated.
            if (fromUser) {
                onRated(rating);
            }
        });
        setView(view);
        // AlertDialog buttons dismiss the dialog on their own after the click, so this only needs
        // to store the flag.
        setButton(BUTTON_NEGATIVE, builder.context.getString(R.string.rate_never), (dialog, which) -> showNever());
        setButton(BUTTON_NEUTRAL, builder.context.getString(R.string.rate_later), (dialog, which) -> dismiss());
        // The builder's boolean defaults to false, so unless cancelable(true) was called, back and
        // outside taps do not close the dialog.
        setCancelable(builder.cancelable);
    }

    private void showNever() {
        ShortcutStore.putString(builder.context, "SHOW_NEVER", "true");
    }

    private void onRated(float rating) {
        // The flag is stored before anything else, so asking ends whichever way the rating is
        // routed.
        showNever();
        dismiss();
        // For example, with threshold 4 a rating of 4 opens the store and 3.5 opens feedback. The
        // threshold stays 0 unless it was set, and then every rating opens the store.
        if (rating >= builder.threshold) {
            builder.context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + builder.context.getPackageName())));
        } else {
            ((MainActivity) builder.context).openFeedbackDialog();
        }
    }

    public static class RatingDialogBuilder {

        public interface RatingCallback {
        }

        private final Context context;
        private float threshold;
        private RatingCallback ratingCallback;
        private boolean cancelable;

        public RatingDialogBuilder(Context context) {
            this.context = context;
        }

        public RatingDialogBuilder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public RatingDialogBuilder ratingCallback(RatingCallback ratingCallback) {
            this.ratingCallback = ratingCallback;
            return this;
        }

        public RatingDialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog that reads the same builder fields.
         */
        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
