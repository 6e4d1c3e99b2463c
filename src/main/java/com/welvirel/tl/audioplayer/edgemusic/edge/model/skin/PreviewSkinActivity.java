/*
 * Previews a chosen background image under one of four layouts and, on confirm, saves it with the
 * alpha, blur and opacity bar values. onCreate reads the intent action and the TYPE_LAYOUT extra
 * to set imageSource, backgroundMode and layoutType, loads the image into the preview, and shows
 * the matching layout. Moving the seek bars changes view alpha at once. Releasing the blur bar
 * either puts back the unblurred image or starts a BlurTask, whose result replaces
 * backgroundBitmap. The done button runs saveLayoutSettings, which waits for that task and writes
 * keys picked by layoutType, then may stop MainService and broadcast a settings update; both
 * buttons finish the activity.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.model.skin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvirel.tl.audioplayer.edgemusic.edge.model.BitmapBlur;
import com.welvirel.tl.audioplayer.edgemusic.edge.provider.SettingsStore;
import com.welvirel.tl.audioplayer.edgemusic.edge.service.MainService;
import com.welvirel.tl.audioplayer.edgemusic.preferences.AppPreferences;
import com.welvirel.tl.audioplayer.edgemusic.utils.helper.SkinPreviewHelper;
import com.welvirel.tl.audioplayer.edgemusic.utils.helper.lifecycle.ActivityHelper;
import com.welvirel.tl.audioplayer.edgemusic.utils.image.ImageUtils;
import com.welvirel.tl.player.edgemusic.R;

public class PreviewSkinActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    TextView cancelButton;
    TextView doneButton;

    MusicLayout musicLayout;
    EdgeLayout edgeLayout;
    NowPlayingLayout nowPlayingLayout;
    EdgeMainLayout edgeMainLayout;

    LinearLayout opacityLayout;

    View floatingBgSmall;
    View floatingBgBig;

    /**
     * Records where the preview image came from: 1 is a gallery URI in imageUri, 2 is a drawable
     * id in imageDrawableRes, 3 is a bitmap string read from SettingsStore. It stays 0 if no known
     * action arrived, and saveLayoutSettings then writes no image keys.
     */
    int imageSource;
    int imageDrawableRes;
    /**
     * Values 1 to 4 pick both the visible layout and the set of keys saved. The default of 10,
     * used when the extra is absent, matches none of them, so nothing is shown or saved for it.
     */
    int layoutType;
    /**
     * ALPHA_MUSIC_LAYOUT as read when the screen opens; cancel writes it back for layout type 1.
     */
    int storedMusicAlpha;

    Uri imageUri;
    /**
     * The image saved for blurred and source-3 cases. onCreate sets it for source 3, onPostExecute
     * sets it after a blur, a blur-0 release reloads it for source 3, and saveLayoutSettings sets
     * it from the awaited task.
     */
    Bitmap backgroundBitmap = null;
    /**
     * Holds only the most recently started blur; each release with a nonzero blur replaces the
     * reference.
     */
    BlurTask blurTask;

    private ImageView previewView;
    private ImageView backgroundSkinView;

    SeekBar blurSeekBar;
    SeekBar alphaSeekBar;
    SeekBar opacitySeekBar;
    /**
     * Alpha bar progress divided by 100, so a progress of 75 gives 0.75; it is applied to
     * floatingBgBig only when the blur bar is released.
     */
    float alphaValue;

    /**
     * Set only by saveLayoutSettings, for layout types 3 and 4; the done button reads it to decide
     * whether to stop MainService.
     */
    boolean settingsChanged = false;

    SkinPreviewHelper skinPreviewHelper;


    private ActivityHelper previewReceiver = new ActivityHelper();
    /**
     * Used only when imageSource is 3: 1 means the default background string, 2 the cropped one,
     * and 0 when it was never set.
     */
    int backgroundMode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_skin);

        skinPreviewHelper = new SkinPreviewHelper(PreviewSkinActivity.this);
        skinPreviewHelper.attach(this);
        skinPreviewHelper.apply();

        backgroundSkinView = (ImageView) findViewById(R.id.main_background_skin);
        ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.main_view);

        cancelButton = (TextView) findViewById(R.id.cancle_btn);
        doneButton = (TextView) findViewById(R.id.done_btn);

        musicLayout = (MusicLayout) findViewById(R.id.music_layout);
        edgeLayout = (EdgeLayout) findViewById(R.id.edge_layout);
        opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity);

        nowPlayingLayout = (NowPlayingLayout) findViewById(R.id.nowplaying_layout);
        edgeMainLayout = (EdgeMainLayout) findViewById(R.id.edge_main_screen);

        previewView = (ImageView)findViewById(R.id.preview);
        floatingBgBig = findViewById(R.id.floating_bg_big);
        floatingBgSmall = findViewById(R.id.floating_bg_small);

        blurSeekBar = (SeekBar) findViewById(R.id.sb_blur);
        alphaSeekBar = (SeekBar) findViewById(R.id.sb_alpha);
        opacitySeekBar = (SeekBar) findViewById(R.id.sb_opacity_sv);
        // Seeds alphaValue from the alpha bar's starting progress, so a blur release before any
        // alpha drag uses that value.
        alphaValue = (float) alphaSeekBar.getProgress() / 100;


        // Gives the preview the screen's width-to-height shape at a reduced height. With a
        // 1080x1920 screen, and 600 returned by dpToPx for 200, the height is 1320, the ratio is
        // 0.5625, and the width is (int) 742.5 = 742.
        int screenHeight = ImageUtils.getScreenSize(getApplicationContext()).y - ImageUtils.dpToPx(getApplicationContext(), 200.0F);
        float scaleRatio = (float) ImageUtils.getScreenSize(getApplicationContext()).x / (float) ImageUtils.getScreenSize(getApplicationContext()).y;

        // The same LayoutParams object is given to previewView, floatingBgSmall and the chosen
        // layout view below, so all of them get the width computed here.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) previewView.getLayoutParams();
        lp.width =(int) (screenHeight * scaleRatio);
        previewView.setLayoutParams(lp);
        floatingBgSmall.setLayoutParams(lp);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        Intent intent = getIntent();
        // Read before the action branches because those branches check it to decide whether
        // backgroundSkinView also gets the image.
        layoutType = intent.getIntExtra("TYPE_LAYOUT", 10);
        // Read once here so cancel can put it back after onStartTrackingTouch overwrites the key.
        storedMusicAlpha = SettingsStore.getInt(this, "ALPHA_MUSIC_LAYOUT");

        // get theme from gallery
        if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_CHOOSE_IMAGE_FROM_GALERY")) {
            imageUri = (Uri) intent.getParcelableExtra("uriImage");
            previewView.setImageURI(imageUri);
            imageSource = 1;
            if (layoutType == 1 || layoutType == 2) {
                backgroundSkinView.setImageURI(imageUri);
            }

            // load image from drawable theme
        } else if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_GO_TO_PREVIEW")) {
            imageDrawableRes = intent.getIntExtra("IMAGE_DRAWABLE", 0);
            previewView.setImageResource(imageDrawableRes);
            imageSource = 2;
            if (layoutType == 1 || layoutType == 2) {
                backgroundSkinView.setImageResource(imageDrawableRes);
            }

            // load default background theme bitmap
        } else if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_DEF_BG")) {
            // Source 3 sets only the preview; backgroundSkinView stays unchanged until a blur
            // result arrives in onPostExecute.
            backgroundBitmap = ImageUtils.stringToBitmap(SettingsStore.getString(this, "ACTION_DEF_BG"));
            previewView.setImageBitmap(backgroundBitmap);
            imageSource = 3;
            backgroundMode = 1;

            // load cropped background bitmap
        } else if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_CROP_BG")) {
            backgroundBitmap = ImageUtils.stringToBitmap(SettingsStore.getString(this, "ACTION_CROP_BG"));
            previewView.setImageBitmap(backgroundBitmap);
            imageSource = 3;
            backgroundMode = 2;
        }

        // These are separate ifs, not else-ifs, but at most one can match because each compares
        // the same value. Types 1 and 2 hide the opacity bar, while 3 and 4 show it.
        if (layoutType == 1) {
            opacityLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.VISIBLE);
            musicLayout.setLayoutParams(lp);
        } if (layoutType == 2) {
            opacityLayout.setVisibility(View.GONE);
            nowPlayingLayout.setVisibility(View.VISIBLE);
            nowPlayingLayout.setLayoutParams(lp);

        } if (layoutType == 3) {
            opacityLayout.setVisibility(View.VISIBLE);
            edgeLayout.setVisibility(View.VISIBLE);
            edgeLayout.setLayoutParams(lp);
        } if (layoutType == 4) {
            opacityLayout.setVisibility(View.VISIBLE);
            edgeMainLayout.setVisibility(View.VISIBLE);
            edgeMainLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons reach finish(); any other view id returns early, so the activity
        // stays open.
        switch (view.getId()) {
            case R.id.cancle_btn:
                // For layout type 1, the music alpha key is also put back to the value read on
                // open, which undoes what onStartTrackingTouch wrote while the user dragged.
                previewReceiver.cancel();
                if (layoutType == 1) {
                    SettingsStore.putInt(this, "ALPHA_MUSIC_LAYOUT", storedMusicAlpha);
                }
                break;
            case R.id.done_btn:
                // Runs first because settingsChanged is only set inside saveLayoutSettings, and
                // that flag decides the block below.
                saveLayoutSettings();
                // Stop the service and notify the settings UI about the change
                if (settingsChanged) {
                    // Stopping MainService and setting both service flags to "false" records it as
                    // off. The broadcast then lets any listening settings screen refresh.
                    getApplicationContext().stopService(new Intent(getApplicationContext(), MainService.class));
                    SettingsStore.putString(getApplicationContext(), "NOTI_SERVICE", "false");
                    SettingsStore.putString(getApplicationContext(), "SERVICE_ON", "false");
                    Intent intent = new Intent("ACTION_UPDATE_SETTING_UI");
                    getApplicationContext().sendBroadcast(intent);
                }
                break;
            default:
                return;
        }
        finish();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Functionality changes relative to progress of SeekBar location
        if (seekBar.getId() == R.id.sb_alpha) {
            // The alpha and opacity bars act on views right away, with progress divided by 100, so
            // 40 gives 0.4. The blur bar does nothing here; its work happens on release.
            floatingBgSmall.setAlpha((float) progress / 100);
        }
        if (seekBar.getId() == R.id.sb_opacity_sv) {
            previewView.setAlpha((float) progress / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Cancel puts back the value stored when the screen opened.
        if (layoutType == 1) {
            // Writes the touched bar's progress from before the drag. This happens for any of the
            // three bars, not only the alpha bar.
            SettingsStore.putInt(this, "ALPHA_MUSIC_LAYOUT", seekBar.getProgress());
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // alphaValue changes only when the alpha bar is released. Until then it keeps the alpha
        // bar's starting value.
        if (seekBar.getId() == R.id.sb_alpha) {
            alphaValue = (float) seekBar.getProgress() / 100;
        }

        if (seekBar.getId() == R.id.sb_blur) {
            // Every blur release first applies the last released alpha value to floatingBgBig.
            floatingBgBig.setAlpha(alphaValue);

                // A blur of 0 reloads the unblurred image from its source instead of blurring,
                // which keeps the view in step with the bar and leaves no stale blurred bitmap in
                // place.
                if (seekBar.getProgress() == 0) {
                    if (imageSource == 1) {
                        // Image from gallery
                        if (layoutType == 1 || layoutType == 2) {
                            backgroundSkinView.setImageURI(imageUri);
                        }
                        previewView.setImageURI(imageUri);
                    } else if (imageSource == 2) {
                        // Image from theme
                        if (layoutType == 1 || layoutType == 2) {
                            backgroundSkinView.setImageResource(imageDrawableRes);
                        }
                        previewView.setImageResource(imageDrawableRes);
                    } else // cropped background
                        if (backgroundMode == 2) {
                            backgroundBitmap = ImageUtils.stringToBitmap(SettingsStore.getString(PreviewSkinActivity.this,
                                    "ACTION_CROP_BG"));
                            previewView.setImageBitmap(backgroundBitmap);
                        } else { // default background
                            backgroundBitmap = ImageUtils.stringToBitmap(SettingsStore.getString(PreviewSkinActivity.this,
                                    "ACTION_DEF_BG"));
                            previewView.setImageBitmap(backgroundBitmap);
                        }
                } else {
                    // Each nonzero release starts a new task with the bar progress as the radius.
                    // onPostExecute shows the result once it arrives, and saveLayoutSettings waits
                    // for the latest task.
                    blurTask = (BlurTask) new BlurTask(seekBar.getProgress()).execute();
                }
            }
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, which pairs it with the cancel() call made by the cancel button.
        previewReceiver.resume((Context) this);
    }

    /**
     * Blurs the current source image off the UI thread. It reads imageSource, imageUri,
     * imageDrawableRes and backgroundMode from the activity as they are when doInBackground runs.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {

        private int blurRadius;
        /**
         * A fixed value handed to BitmapBlur.blur together with the radius on every path.
         */
        private float sampleScale = 0.1f;

        BlurTask(int radius) {
            blurRadius = radius;
        }

        /**
         * The branch order matches onStopTrackingTouch: gallery URI, then drawable, then the
         * source-3 strings chosen by backgroundMode. Any Throwable, including a drawable that is
         * not a BitmapDrawable, gives null, so a failed blur changes nothing.
         */
        private Bitmap computeBlur() {
            try {
                if (imageSource == 1) {   // Get image from gallery
                    Bitmap inputBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    return BitmapBlur.blur(inputBitmap, sampleScale, blurRadius);
                }
                else if (imageSource == 2) { // Get image from theme resource
                    Drawable imageDrawable = getDrawable(imageDrawableRes);
                    // A missing drawable or bitmap returns null without calling BitmapBlur;
                    // onPostExecute then ignores the result.
                    if (null == imageDrawable) {
                        return null;
                    }
                    Bitmap inputBitmap = ((BitmapDrawable) imageDrawable).getBitmap();
                    if (null == inputBitmap) {
                        return inputBitmap;
                    }
                    return BitmapBlur.blur(inputBitmap, sampleScale, blurRadius);
                } else if (backgroundMode == 1)
                    return BitmapBlur.blur(ImageUtils.stringToBitmap(SettingsStore.getString(getApplicationContext(),
                            "ACTION_DEF_BG")), sampleScale, blurRadius);
                else return BitmapBlur.blur(ImageUtils.stringToBitmap(SettingsStore.getString(getApplicationContext(),
                            "ACTION_CROP_BG")), sampleScale, blurRadius);
            } catch (Throwable err) {
                return null;
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return computeBlur();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves both views and backgroundBitmap as they were, so the last shown
            // image stays in place.
            if (null == bitmap) {
                return;
            }

            // Only layout types 1 and 2 use backgroundSkinView; onCreate and the blur-0 path
            // follow the same rule.
            if (layoutType == 1 || layoutType == 2) {
                backgroundSkinView.setImageBitmap(bitmap);
            }

            previewView.setImageBitmap(bitmap);
            // Stored so that saveLayoutSettings encodes this blurred image even if it does not
            // wait on the task.
            backgroundBitmap = bitmap;
        }
    }

    /**
     * Persists the chosen background for one layout type. After a save, the stored URI string is
     * non-null only for an unblurred gallery image. The stored int is a drawable id only for an
     * unblurred theme image, and -1 otherwise. A bitmap string is written for every blurred image
     * and for source 3; a gallery or theme image whose blur gave no bitmap is kept unblurred.
     */
    private void saveLayoutSettings() {
        // A blur still running is waited for, so the saved image is the one the bar asks for.
        if (blurTask != null && blurSeekBar.getProgress() > 0) {
            try {
                // get() blocks the calling UI thread until the task ends. Waiting is skipped when
                // the bar is at 0, because saving then uses the unblurred source.
                Bitmap blurred = blurTask.get();
                if (blurred != null) {
                    backgroundBitmap = blurred;
                }
            } catch (Exception e) {
                // a failed blur leaves backgroundBitmap as it was
            }
        }

        // Music Layout Settings
        if (layoutType == 1) {
            // Layout types 1 and 2 keep the raw alpha and blur progress values in SettingsStore
            // under their own keys.
            SettingsStore.putInt(this, "ALPHA_MUSIC_LAYOUT", alphaSeekBar.getProgress());
            SettingsStore.putInt(this, "BLUR_MUSIC_LAYOUT", blurSeekBar.getProgress());

            if (imageSource == 1) { // image from gallery
                    // Gallery source: the drawable key is always set to -1, and then either the
                    // URI or an encoded bitmap is stored, depending on the blur and the bitmap.
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", -1);
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) { // blur radius is 0 or no blur came
                    // With blur 0, or no blurred bitmap, the gallery URI itself is kept, so no
                    // bitmap is encoded.
                    SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", imageUri.toString());
                } else {
                    // Clearing the URI makes the encoded bitmap the only image stored for this
                    // layout.
                    SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", null);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 2) { // image from theme
                    SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", null);
                // The theme source mirrors the gallery case: the URI is cleared, and the drawable
                // id is stored unless a blurred bitmap is available to encode.
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", imageDrawableRes);
                } else {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", -1);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 3) { // default or cropped background
                SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", null);
                SettingsStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", -1);
                // Source 3 always stores backgroundBitmap, whether blurred or not, since it has
                // neither a URI nor a drawable id to fall back on.
                SettingsStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
            }
            // Now Layout Settings
        } if (layoutType == 2) {
            SettingsStore.putInt(this, "ALPHA_NOW_LAYOUT", alphaSeekBar.getProgress());
            SettingsStore.putInt(this, "BLUR_NOW_LAYOUT", blurSeekBar.getProgress());

            if (imageSource == 1) { // image from gallery
                SettingsStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", -1);
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) { // blur radius is 0 or no blur came
                    SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", imageUri.toString());
                } else {
                    SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", null);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 2) { // image from theme
                SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", null);
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", imageDrawableRes);
                } else {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", -1);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 3) { // default or cropped background
                SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", null);
                SettingsStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", -1);
                SettingsStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
            }
            // Edge Layout Settings
        } if (layoutType == 3) {
            // Marking a change here makes the done button stop MainService and broadcast the
            // settings update.
            settingsChanged = true;

            // Layout type 3 saves alpha and opacity through AppPreferences as floats of the raw
            // progress, so 60 is stored as 60.0 and not 0.6; blur still goes to SettingsStore.
            AppPreferences.getInstance().putFloat(AppPreferences.PreferenceKey.FLOAT_ALPHA, (float) alphaSeekBar.getProgress());
            AppPreferences.getInstance().putFloat(AppPreferences.PreferenceKey.BG_OPA, (float) opacitySeekBar.getProgress());
            SettingsStore.putInt(this, "BLUR_EDGE_LAYOUT", blurSeekBar.getProgress());

            if (imageSource == 1) { // image from gallery
                SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", -1);
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) { // blur radius is 0 or no blur came
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", imageUri.toString());
                } else {
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", null);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 2) { // image from theme
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", null);
                    if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) {
                        SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", imageDrawableRes);
                }
                else {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", -1);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 3) { // default or cropped background
                SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", null);
                SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", -1);
                SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
            }
            // Edge Main Screen Settings
        } if (layoutType == 4) {
            // Layout type 4 also triggers the service stop, but it keeps all three bar values as
            // ints in SettingsStore.
            settingsChanged = true;
            SettingsStore.putInt(this, "ALPHA_EDGE_MAIN_LAYOUT", alphaSeekBar.getProgress());
            SettingsStore.putInt(this, "BLUR_EDGE_MAIN_LAYOUT", blurSeekBar.getProgress());
            SettingsStore.putInt(this, "OPA_EDGE_MAIN_LAYOUT", opacitySeekBar.getProgress());

            // Image keys follow the same three-source pattern as the other layouts, only under the
            // EDGE_MAIN names.
            if (imageSource == 1) { // image from gallery
                SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", -1);
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) { // blur radius is 0 or no blur came
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", imageUri.toString());
                } else {
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", null);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 2) { // image from theme
                SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", null);
                if (blurSeekBar.getProgress() == 0 || backgroundBitmap == null) {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", imageDrawableRes);
                } else {
                    SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", -1);
                    SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
                }
            } else if (imageSource == 3) { // default or cropped background
                SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", null);
                SettingsStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", -1);
                SettingsStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_BITMAP", ImageUtils.bitmapToString(backgroundBitmap));
            }
        }
    }
}
