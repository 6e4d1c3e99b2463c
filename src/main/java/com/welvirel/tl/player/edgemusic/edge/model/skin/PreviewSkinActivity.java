/*
 * Lets the user preview a background picture inside one of four mock screens, tune alpha, blur and
 * opacity with seek bars, and save the result for that screen. onCreate reads the launching
 * intent: TYPE_LAYOUT picks the screen shown, and the action picks the source (a gallery URI, a
 * drawable resource or a stored blob), recorded in imageSource and bgSource. Dragging the alpha
 * and opacity bars changes view alphas at once, while releasing the blur bar starts
 * BlurPreviewTask, whose result replaces the preview and selectedBitmap. Done calls saveSettings,
 * which waits for that task and writes keys named after the layout into ShortcutStore or
 * Preferences; for layouts 3 and 4 the activity then stops MainService. Cancel restores the
 * music-layout alpha for layout 1, and both buttons close the screen.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.BitmapBlur;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.utils.Preferences;

/**
 * One listener object serves both buttons and all three seek bars; each callback tells them apart
 * by view id.
 */
public class PreviewSkinActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView backgroundImage;
    TextView cancelButton;
    /**
     * Alpha bar progress divided by 100, so a progress of 50 gives 0.5; seeded in onCreate and
     * updated on alpha bar release.
     */
    float alphaValue;
    /**
     * Set by saveSettings for layouts 3 and 4 and read by onClick right after, which stops
     * MainService when it is true.
     */
    boolean needsServiceRestart = false;
    ConstraintLayout mainView;
    MusicLayout musicLayout;
    /**
     * Written only as a side effect of hasNavigationBar and zero until then, so it must be read
     * after that call.
     */
    int navBarHeight;
    EdgeLayout edgeLayout;
    NowPlayingLayout nowPlayingLayout;
    LinearLayout opacityLayout;
    EdgeMainLayout edgeMainLayout;
    View floatingBgBig;
    View floatingBgSmall;
    private ImageView previewImage;
    SeekBar alphaSeekBar;
    SeekBar blurSeekBar;
    SeekBar opacitySeekBar;
    /**
     * 1 for a gallery URI, 2 for a drawable resource, 3 for a stored blob; stays 0 when the intent
     * action matches none of the four, in which case saveSettings stores only bar values.
     */
    int imageSource;
    /**
     * The picture that saveSettings encodes as a blob: the decoded stored background for source 3,
     * replaced by each non-null blur result.
     */
    Bitmap selectedBitmap = null;
    int lastDrawableId;
    /**
     * 1 for the default stored background, 2 for the cropped one; the blur and zero-blur paths
     * treat any value other than the one they test as the other blob.
     */
    int bgSource;
    /**
     * 1 shows musicLayout, 2 nowPlayingLayout, 3 edgeLayout, 4 edgeMainLayout; each value also
     * selects its own set of storage keys in saveSettings.
     */
    int layoutType;
    /**
     * Value of ALPHA_MUSIC_LAYOUT when the screen opened, before any drag writes to that key;
     * Cancel writes it back.
     */
    int storedMusicAlpha;
    Uri imageUri;
    int drawableId;
    TextView doneButton;
    /**
     * The task from the most recent non-zero blur release; saveSettings blocks on this reference,
     * so older tasks are not waited for.
     */
    BlurPreviewTask blurTask;

    /**
     * Blurs the current source off the UI thread. The result replaces the preview and becomes
     * selectedBitmap, which saveSettings encodes whenever blur is above zero and a blurred picture
     * exists; saveSettings waits for a task still running.
     */
    private class BlurPreviewTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Passed with radius to each BitmapBlur.blur call this task makes.
         */
        private float downscale = 0.1f;
        /**
         * Blur bar progress at the moment the bar was released.
         */
        private int radius;

        BlurPreviewTask(int radius) {
            this.radius = radius;
        }

        /**
         * Picks the source by imageSource first, then by bgSource, so sources 3 and 0 both fall to
         * the stored blobs. A gallery picture is loaded through MediaStore from imageUri, and a
         * drawable must be a BitmapDrawable. Any Throwable, such as an unreadable URI or a
         * drawable of another class, turns into null, which onPostExecute ignores.
         */
        private Bitmap buildBlurredBitmap() {
            try {
                if (imageSource == 1) {
                    return BitmapBlur.blur(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), this.downscale, this.radius);
                } else if (imageSource == 2) {
                    Drawable d = getDrawable(drawableId);
                    if (d == null) {
                        return null;
                    }
                    // The cast throws ClassCastException for any drawable that is not a
                    // BitmapDrawable; the catch below turns that into null.
                    Bitmap blurInput = ((BitmapDrawable) d).getBitmap();
                    if (blurInput == null) {
                        return blurInput;
                    }
                    return BitmapBlur.blur(blurInput, this.downscale, this.radius);
                } else if (bgSource == 1) {
                    return BitmapBlur.blur(ImageUtils.decodeBitmap(ShortcutStore.getBlob(getApplicationContext(), "ACTION_DEF_BG")), this.downscale, this.radius);
                } else {
                    return BitmapBlur.blur(ImageUtils.decodeBitmap(ShortcutStore.getBlob(getApplicationContext(), "ACTION_CROP_BG")), this.downscale, this.radius);
                }
            } catch (Throwable th) {
                return null;
            }
        }

        /**
         * Runs on a worker thread and only reads the activity fields that select the source.
         */
        protected Bitmap doInBackground(Void... params) {
            return buildBlurredBitmap();
        }

        /**
         * Runs on the UI thread. A null result changes nothing, so the preview keeps its previous
         * image and selectedBitmap keeps its previous value.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only the music and now-playing screens show the picture behind the preview too,
                // matching what onCreate does for those layouts.
                if (layoutType == 1 || layoutType == 2) {
                    backgroundImage.setImageBitmap(result);
                }
                previewImage.setImageBitmap(result);
                // This assignment is how a blurred picture reaches saveSettings when Done is
                // pressed.
                selectedBitmap = result;
            }
        }
    }

    /**
     * Binds the views, sizes the preview to the screen's proportions, reads the intent to choose
     * layout and source, then reserves room for a navigation bar.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_skin);
        backgroundImage = findViewById(R.id.main_background_skin);
        this.mainView = findViewById(R.id.main_view);
        this.cancelButton = findViewById(R.id.cancle_btn);
        this.doneButton = findViewById(R.id.done_btn);
        this.musicLayout = findViewById(R.id.music_layout);
        this.edgeLayout = findViewById(R.id.edge_layout);
        this.opacityLayout = findViewById(R.id.layout_opacity);
        this.nowPlayingLayout = findViewById(R.id.nowplaying_layout);
        this.edgeMainLayout = findViewById(R.id.edge_main_screen);
        this.previewImage = findViewById(R.id.preview);
        this.floatingBgBig = findViewById(R.id.floating_bg_big);
        this.floatingBgSmall = findViewById(R.id.floating_bg_small);
        this.blurSeekBar = findViewById(R.id.sb_blur);
        this.alphaSeekBar = findViewById(R.id.sb_alpha);
        this.opacitySeekBar = findViewById(R.id.sb_opacity_sv);
        // Uses the starting progress from the layout, so alphaValue has a value before the alpha
        // bar is ever released.
        this.alphaValue = ((float) this.alphaSeekBar.getProgress()) / 100.0f;
        // Screen height minus 200 dp converted to pixels. For example, a 1080 by 1920 screen where
        // 200 dp is 600 px gives 1320.
        int previewHeight = ImageUtils.getScreenSize(getApplicationContext()).y - ImageUtils.dpToPx(getApplicationContext(), 200.0f);
        float aspectRatio = (float) ImageUtils.getScreenSize(getApplicationContext()).x
                / ImageUtils.getScreenSize(getApplicationContext()).y;
        // One LayoutParams instance is set on the preview, floatingBgSmall and the chosen mock
        // screen, so all three share the same width. The cast requires the preview's parent to be
        // a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.previewImage.getLayoutParams();
        // Only the width changes, keeping the screen's aspect ratio: with the numbers above, 1320
        // times 0.5625 is 742.5, truncated to 742 px.
        layoutParams.width = (int) (previewHeight * aspectRatio);
        this.previewImage.setLayoutParams(layoutParams);
        this.floatingBgSmall.setLayoutParams(layoutParams);
        this.cancelButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.blurSeekBar.setOnSeekBarChangeListener(this);
        this.alphaSeekBar.setOnSeekBarChangeListener(this);
        this.opacitySeekBar.setOnSeekBarChangeListener(this);
        Intent intent = getIntent();
        // The default 10 matches none of 1 to 4, so no mock screen is made visible and
        // saveSettings writes nothing.
        this.layoutType = intent.getIntExtra("TYPE_LAYOUT", 10);
        // Read before any drag can call onStartTrackingTouch, which overwrites this key for layout
        // 1.
        this.storedMusicAlpha = ShortcutStore.getInt(this, "ALPHA_MUSIC_LAYOUT");
        // The action, compared without regard to case, decides the source; sources 1 and 2 keep
        // the URI or id, while sources 3 set selectedBitmap straight away.
        if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_CHOOSE_IMAGE_FROM_GALERY")) {
            // Kept for the blur task, the zero-blur reset and saveSettings, which stores it as a
            // string.
            this.imageUri = intent.getParcelableExtra("uriImage");
            this.previewImage.setImageURI(this.imageUri);
            this.imageSource = 1;
            if (this.layoutType == 1 || this.layoutType == 2) {
                this.backgroundImage.setImageURI(this.imageUri);
            }
        } else if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_GO_TO_PREVIEW")) {
            // Resource id of the chosen picture, 0 when the extra is absent; saved as-is when no
            // blur applies.
            this.drawableId = intent.getIntExtra("IMAGE_DRAWABLE", 0);
            this.lastDrawableId = this.drawableId;
            this.previewImage.setImageResource(this.drawableId);
            this.imageSource = 2;
            if (this.layoutType == 1 || this.layoutType == 2) {
                this.backgroundImage.setImageResource(this.drawableId);
            }
        } else if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_DEF_BG")) {
            // Decoding here means Done can save the stored background even if the blur bar is
            // never moved.
            this.selectedBitmap = ImageUtils.decodeBitmap(ShortcutStore.getBlob(this, "ACTION_DEF_BG"));
            this.previewImage.setImageBitmap(this.selectedBitmap);
            this.imageSource = 3;
            this.bgSource = 1;
        } else if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_CROP_BG")) {
            this.selectedBitmap = ImageUtils.decodeBitmap(ShortcutStore.getBlob(this, "ACTION_CROP_BG"));
            this.previewImage.setImageBitmap(this.selectedBitmap);
            this.imageSource = 3;
            this.bgSource = 2;
        }
        // Layouts 1 and 2 hide the opacity bar, while 3 and 4 show it; only layouts 3 and 4 save
        // opacity.
        if (this.layoutType == 1) {
            this.opacityLayout.setVisibility(View.GONE);
            this.musicLayout.setVisibility(View.VISIBLE);
            this.musicLayout.setLayoutParams(layoutParams);
        }
        if (this.layoutType == 2) {
            this.opacityLayout.setVisibility(View.GONE);
            this.nowPlayingLayout.setVisibility(View.VISIBLE);
            this.nowPlayingLayout.setLayoutParams(layoutParams);
        }
        if (this.layoutType == 3) {
            this.opacityLayout.setVisibility(View.VISIBLE);
            this.edgeLayout.setVisibility(View.VISIBLE);
            this.edgeLayout.setLayoutParams(layoutParams);
        }
        if (this.layoutType == 4) {
            this.opacityLayout.setVisibility(View.VISIBLE);
            this.edgeMainLayout.setVisibility(View.VISIBLE);
            this.edgeMainLayout.setLayoutParams(layoutParams);
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under system bars, so the bottom margin
        // below keeps the content clear of a navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // This call also fills navBarHeight, which the margin below reads.
        if (hasNavigationBar()) {
            // The cast requires mainView's parent to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) this.mainView.getLayoutParams();
            layoutParams1.setMargins(0, 0, 0, this.navBarHeight);
            this.mainView.setLayoutParams(layoutParams1);
        }
    }

    /**
     * Compares the full panel size from getRealMetrics with the size available to the app from
     * getMetrics; a positive gap in either dimension counts as a navigation bar. For example, 1080
     * by 2340 real against 1080 by 2214 usable gives a height gap of 126, which becomes
     * navBarHeight.
     */
    public boolean hasNavigationBar() {
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        int widthGap = realWidth - displayWidth;

        boolean hasNavBar = widthGap > 0 || (realHeight - displayHeight) > 0;
        // A width gap shows up when the bar sits at the side, as in landscape.
        if (widthGap > 0) {
            this.navBarHeight = widthGap;
        }

        // Checked after the width gap, so a height gap overwrites it when both dimensions differ.
        if ((realHeight - displayHeight) > 0) {
            this.navBarHeight = realHeight - displayHeight;
        }

        return hasNavBar;
    }

    /**
     * Cancel for layout 1 writes back the opening alpha, undoing writes made by
     * onStartTrackingTouch. Done saves first and then may stop the service. Both paths fall
     * through to finish().
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_btn:
                if (this.layoutType == 1) {
                    ShortcutStore.putInt(this, "ALPHA_MUSIC_LAYOUT", this.storedMusicAlpha);
                }
                break;
            case R.id.done_btn:
                saveSettings();
                // Layouts 3 and 4 set this flag in saveSettings. The service is stopped, its two
                // flags are stored as the string "false" and ACTION_UPDATE_SETTING_UI is
                // broadcast; nothing here starts it again.
                if (this.needsServiceRestart) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), MainService.class));
                    ShortcutStore.putString(getApplicationContext(), "NOTI_SERVICE", "false");
                    ShortcutStore.putString(getApplicationContext(), "SERVICE_ON", "false");
                    getApplicationContext().sendBroadcast(new Intent("ACTION_UPDATE_SETTING_UI"));
                    break;
                }
                break;
            default:
                // Any other view id returns without closing the activity.
                return;
        }
        finish();
    }

    /**
     * Each layout has its own keys. With zero blur, or when no blurred picture came, a gallery
     * image is stored as its URI string and a drawable as its resource id, and the early return
     * skips writing the blob. Otherwise the id is set to -1, the URI is cleared and selectedBitmap
     * is stored as a blob. Stored backgrounds always go through the blob.
     */
    private void saveSettings() {
        // A blur still running is waited for, so the saved picture is the one the bar asks for.
        if (this.blurTask != null && this.blurSeekBar.getProgress() > 0) {
            // Requiring progress above zero keeps a task from an earlier non-zero release from
            // being used when the bar now rests at zero.
            try {
                // get() blocks the UI thread until the blur finishes.
                Bitmap blurred = this.blurTask.get();
                if (blurred != null) {
                    this.selectedBitmap = blurred;
                }
            } catch (Exception e) {
                // a failed blur leaves selectedBitmap as it was
            }
        }
        // Layout 1 stores the bars as raw progress integers under music keys, then the picture
        // under a scheme chosen by imageSource.
        if (this.layoutType == 1) {
            ShortcutStore.putInt(this, "ALPHA_MUSIC_LAYOUT", this.alphaSeekBar.getProgress());
            ShortcutStore.putInt(this, "BLUR_MUSIC_LAYOUT", this.blurSeekBar.getProgress());
            if (this.imageSource == 1) {
                // The id is cleared to -1 first so a gallery picture is found through the URI key
                // or the blob, never through a resource id.
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", -1);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    // With no blur, the picture is stored as its URI text.
                    ShortcutStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", this.imageUri.toString());
                    return;
                }
                ShortcutStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", null);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 2) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", null);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", this.drawableId);
                    return;
                }
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 3) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_URI", null);
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_MUSIC_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_MUSIC_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            }
        } else if (this.layoutType == 2) {
            ShortcutStore.putInt(this, "ALPHA_NOW_LAYOUT", this.alphaSeekBar.getProgress());
            ShortcutStore.putInt(this, "BLUR_NOW_LAYOUT", this.blurSeekBar.getProgress());
            if (this.imageSource == 1) {
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", -1);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", this.imageUri.toString());
                    return;
                }
                ShortcutStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", null);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_NOW_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 2) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", null);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", this.drawableId);
                    return;
                }
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_NOW_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 3) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_NOW_LAYOUT_URI", null);
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_NOW_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_NOW_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            }
        } else if (this.layoutType == 3) {
            this.needsServiceRestart = true;
            Preferences.getInstance().putFloat(Preferences.PrefKey.FLOAT_ALPHA, (float) this.alphaSeekBar.getProgress());
            Preferences.getInstance().putFloat(Preferences.PrefKey.BG_OPA, (float) this.opacitySeekBar.getProgress());
            ShortcutStore.putInt(this, "BLUR_EDGE_LAYOUT", this.blurSeekBar.getProgress());
            if (this.imageSource == 1) {
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", -1);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", this.imageUri.toString());
                    return;
                }
                ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", null);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_EDGE_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 2) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", null);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", this.drawableId);
                    return;
                }
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_EDGE_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 3) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_LAYOUT_URI", null);
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_EDGE_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            }
        } else if (this.layoutType == 4) {
            this.needsServiceRestart = true;
            ShortcutStore.putInt(this, "ALPHA_EDGE_MAIN_LAYOUT", this.alphaSeekBar.getProgress());
            ShortcutStore.putInt(this, "BLUR_EDGE_MAIN_LAYOUT", this.blurSeekBar.getProgress());
            ShortcutStore.putInt(this, "OPA_EDGE_MAIN_LAYOUT", this.opacitySeekBar.getProgress());
            if (this.imageSource == 1) {
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", -1);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", this.imageUri.toString());
                    return;
                }
                ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", null);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 2) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", null);
                if (this.blurSeekBar.getProgress() == 0 || this.selectedBitmap == null) {
                    ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", this.drawableId);
                    return;
                }
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            } else if (this.imageSource == 3) {
                ShortcutStore.putString(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_URI", null);
                ShortcutStore.putInt(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT", -1);
                ShortcutStore.putBlob(getApplicationContext(), "IMAGE_EDGE_MAIN_LAYOUT_BITMAP", ImageUtils.encodeBitmap(this.selectedBitmap));
            }
        }
    }

    /**
     * Live feedback while dragging, as progress divided by 100 (40 gives 0.4): the alpha bar fades
     * floatingBgSmall and the opacity bar fades the preview. The blur bar does nothing until it is
     * released.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_alpha) {
            this.floatingBgSmall.setAlpha(((float) progress) / 100.0f);
        }
        if (seekBar.getId() == R.id.sb_opacity_sv) {
            this.previewImage.setAlpha(((float) progress) / 100.0f);
        }
    }

    /**
     * Only layout 1 writes here. It stores the touched bar's progress as it stood before the drag;
     * Cancel puts back the value stored when the screen opened.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.layoutType == 1) {
            // saveSettings later overwrites this key with the alpha bar's final value when Done is
            // pressed.
            ShortcutStore.putInt(this, "ALPHA_MUSIC_LAYOUT", seekBar.getProgress());
        }
    }

    /**
     * alphaValue changes only when the alpha bar is released, and it reaches floatingBgBig only
     * when the blur bar is released. Until the alpha bar has been released, it is the alpha bar's
     * starting value.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_alpha) {
            this.alphaValue = ((float) seekBar.getProgress()) / 100.0f;
        }
        if (seekBar.getId() == R.id.sb_blur) {
            this.floatingBgBig.setAlpha(this.alphaValue);
            // Zero blur restores the unblurred source without starting a task; a stored
            // background also becomes selectedBitmap again, so Done saves it unblurred.
            if (seekBar.getProgress() == 0) {
                if (this.imageSource == 1) {
                    if (this.layoutType == 1 || this.layoutType == 2) {
                        this.backgroundImage.setImageURI(this.imageUri);
                    }
                    this.previewImage.setImageURI(this.imageUri);
                    return;
                } else if (this.imageSource == 2) {
                    if (this.layoutType == 1 || this.layoutType == 2) {
                        this.backgroundImage.setImageResource(this.drawableId);
                    }
                    this.previewImage.setImageResource(this.drawableId);
                    return;
                } else if (this.bgSource == 2) {
                    this.selectedBitmap = ImageUtils.decodeBitmap(ShortcutStore.getBlob(this, "ACTION_CROP_BG"));
                    this.previewImage.setImageBitmap(this.selectedBitmap);
                    return;
                } else {
                    this.selectedBitmap = ImageUtils.decodeBitmap(ShortcutStore.getBlob(this, "ACTION_DEF_BG"));
                    this.previewImage.setImageBitmap(this.selectedBitmap);
                    return;
                }
            }
            // Each non-zero release starts a new task and replaces the reference, without
            // cancelling the one started before.
            this.blurTask = (BlurPreviewTask) new BlurPreviewTask(seekBar.getProgress()).execute();
        }
    }

    /**
     * Adds nothing beyond the superclass; the screen's state is built once in onCreate.
     */
    protected void onResume() {
        super.onResume();
    }
}
