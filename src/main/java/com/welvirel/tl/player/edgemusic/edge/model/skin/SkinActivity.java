/*
 * Lets the user choose a background skin for one of four layouts and hands it to
 * PreviewSkinActivity. The four labels in actionContainer set layoutType and slide in a grid of
 * skins. SkinItemClickHandler then routes each grid position: the gallery goes to the crop view,
 * the other positions go to the bundled skin_bg bitmap, a bundled drawable, or a downloaded image.
 * When started with action "INTENT_NOW", the activity skips the labels. If it also gets an
 * "imageuri" extra, it opens straight into cropping, and saveCrop stores the result for
 * SetNowStyleActivity and finishes. The back button steps back through crop view, grid, labels and
 * exit in that order.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welvirel.tl.player.edgemusic.edge.model.download.ImageDownloadTask;
import com.welvirel.tl.player.edgemusic.edge.model.download.ImageFileHelper;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.util.ui.helper.ActivityHelper;
import com.welvirel.tl.player.edgemusic.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinActivity extends AppCompatActivity implements View.OnClickListener {
    Animation slideToLeftAnim;
    Animation slideToRightAnim;
    Animation leftToCenterAnim;
    Animation rightToCenterAnim;
    TextView musicLayoutLabel;
    TextView nowPlayingLabel;
    TextView edgeLabel;
    TextView edgeMainScreenLabel;
    LinearLayout actionContainer;
    SkinItemClickHandler itemClickHandler;
    CropImageView cropView;
    LinearLayout cropContainer;
    /**
     * Sent as TYPE_LAYOUT with every preview launch. The values are 1 music layout, 2 now playing,
     * 3 edge and 4 edge main screen.
     */
    int layoutType;
    /**
     * True only when an "imageuri" extra arrived. It switches saveCrop to the store-and-finish
     * path.
     */
    boolean fromImageUri = false;
    private Toolbar toolbar;
    private GridView gridView;
    SkinGridAdapter adapter;
    /**
     * Indexed by grid position; only positions 2 to 5 are read.
     */
    int[] bgDrawables = {
        R.drawable.buton_strock_bg,
        R.drawable.bg2,
        R.drawable.bg3,
        R.drawable.bg4,
        R.drawable.bg5,
            R.drawable.bg2,
    };

        /**
         * Grid thumbnails handed to SkinGridAdapter, at the same positions that
         * SkinItemClickHandler routes on.
         */
        int[] miniDrawables = new int[]{
            R.drawable.buton_strock_bg,
            0,
                R.drawable.bg3_mini,
                R.drawable.bg4_mini,
                R.drawable.bg5_mini,
                R.drawable.bg2_mini,
                R.drawable.a2_mini,
                R.drawable.a3_mini,
                R.drawable.a4_mini,
                R.drawable.a5_mini,
                R.drawable.a6_mini,
                R.drawable.a7_mini,
                R.drawable.a8_mini,
                R.drawable.a9_mini,
                R.drawable.a10_mini,
                R.drawable.a11_mini,
                R.drawable.a12_mini,
                R.drawable.a13_mini,
                R.drawable.a14_mini,
                R.drawable.a15_mini,
                R.drawable.a16_mini,
                R.drawable.a17_mini,
        };

    /**
     * Indexed by grid position minus 6, so position 6 maps to entry 0 and position 21 to entry 15.
     */
    String[] remoteUrls = new String[]{
            "https://cdn.example/imagebackground/master/a2.jpg",
            "https://cdn.example/imagebackground/master/a3.jpg",
            "https://cdn.example/imagebackground/master/a4.jpg",
            "https://cdn.example/imagebackground/master/a5.jpg",
            "https://cdn.example/imagebackground/master/a6.jpg",
            "https://cdn.example/imagebackground/master/a7.jpg",
            "https://cdn.example/imagebackground/master/a8.jpg",
            "https://cdn.example/imagebackground/master/a9.jpg",
            "https://cdn.example/imagebackground/master/a10.jpg",
            "https://cdn.example/imagebackground/master/a11.jpg",
            "https://cdn.example/imagebackground/master/a12.jpg",
            "https://cdn.example/imagebackground/master/a13.jpg",
            "https://cdn.example/imagebackground/master/a14.jpg",
            "https://cdn.example/imagebackground/master/a15.jpg",
            "https://cdn.example/imagebackground/master/a16.jpg",
            "https://cdn.example/imagebackground/master/a17.jpg",
    };

    private ActivityHelper activityHelper = new ActivityHelper();

    private void loadFloatBackground(){
        ImageUtils.applyFloatBackground(this,"MUSIC_LAYOUT",(ImageView)findViewById(R.id.bg_free),findViewById(R.id.float_bg));
    }

    /**
     * Hides the grid, loads the image into the crop view asynchronously, then shows the crop
     * container.
     */
    private void showCropView(Uri uri){
        gridView.setVisibility(View.GONE);
        cropView.setImageUriAsync(uri);
        cropContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the bundled skin_bg drawable as a bitmap on a background thread. If the drawable is
     * not a BitmapDrawable, the task returns null and nothing is launched.
     */
    public class LoadSkinBackgroundTask extends AsyncTask<Void, Void, Bitmap> {
        private Bitmap loadSkinBitmap() {
            Drawable drawable = getResources().getDrawable(R.drawable.skin_bg);
            try {
                return ((BitmapDrawable) drawable).getBitmap();
            } catch (Throwable th) {
                return null;
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadSkinBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // Marks position 1 as the checked skin and stores the bitmap bytes under
                // "ACTION_DEF_BG", which the preview reads through the matching action.
                ShortcutStore.putInt(getApplicationContext(), "pos_image_check", 1);
                ShortcutStore.putBlob(getApplicationContext(), "ACTION_DEF_BG", ImageUtils.encodeBitmap(bitmap));
                Intent itent = new Intent(getApplicationContext(), PreviewSkinActivity.class);
                itent.setAction("ACTION_DEF_BG");
                itent.putExtra("TYPE_LAYOUT", layoutType);
                startActivity(itent);
            }
        }
    }

    /**
     * Builds one explicit intent for each activity that answers an image GET_CONTENT request. One
     * of them becomes the main target of the chooser and the rest are offered as extra entries.
     * For example, with handlers A, B and C and no documents UI, C is the main target and A and B
     * are the extras.
     */
    public Intent createImageChooserIntent() {
        List<Intent> intents = new ArrayList<>();
        PackageManager pm = getPackageManager();

        // collect all gallery intents

        Intent galleryIntent;

        galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        List<ResolveInfo> listGallery = pm.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intents.add(intent);
        }

        // the main intent is the last in the list unless the documents UI is found, or the plain
        // request when no activity answers it
        Intent mainIntent = intents.isEmpty() ? galleryIntent : intents.get(intents.size() - 1);
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removed so that the main target is not listed twice in the chooser.
        intents.remove(mainIntent);

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

        return chooserIntent;
    }

    /**
     * Crops to 1000 by 1000 for the "INTENT_NOW" image flow, or to 1080 by 1980 for a layout
     * background.
     */
    public void saveCrop(){
        if(fromImageUri){
            Bitmap bit = cropView.getCroppedImage(1000,1000);
            byte[] data = ImageUtils.encodeBitmap(bit);
            // SetNowStyleActivity reads this blob back in its onResume after this activity
            // finishes.
            ShortcutStore.putBlob(getApplicationContext(), "CROP_IMAGE_NOW_STYLE",data);
            finish();
            return;
        }
        Bitmap bit = cropView.getCroppedImage(1080,1980);
        cropContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        byte[] data = ImageUtils.encodeBitmap(bit);
        ShortcutStore.putBlob(getApplicationContext(), "ACTION_CROP_BG",data);
        // The preview starts 500 ms later, after the grid has been shown again behind it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent itent = new Intent(getApplicationContext(), PreviewSkinActivity.class);
                itent.setAction("ACTION_CROP_BG");
                itent.putExtra("TYPE_LAYOUT", layoutType);
                startActivity(itent);
            }
        },500);

    }

    /**
     * Any successful result is treated as a picked image and opens the crop view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            showCropView(imageUri);
        }
    }

    @Override
    public void onBackPressed() {
        // Each step starts a slide-out and, 300 ms later, hides the current view and slides in the
        // previous one.
        if(cropContainer.getVisibility() == View.VISIBLE){
            cropContainer.clearAnimation();
            cropContainer.startAnimation(slideToRightAnim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cropContainer.setVisibility(View.GONE);
                    gridView.clearAnimation();
                    gridView.setVisibility(View.VISIBLE);
                    gridView.startAnimation(leftToCenterAnim);
                }
            },300);
        }else if(gridView.getVisibility() == View.VISIBLE){
            gridView.clearAnimation();
            gridView.startAnimation(slideToRightAnim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setVisibility(View.GONE);
                    actionContainer.clearAnimation();
                    actionContainer.setVisibility(View.VISIBLE);
                    actionContainer.startAnimation(leftToCenterAnim);
                }
            },300);
        }
        else{
            activityHelper.release();
            super.onBackPressed();
        }


    }

    @Override
    public void onClick(View view) {
        // The slide-out runs for any clicked view, even an id that the switch does not match. Such
        // an id leaves layoutType unchanged.
        actionContainer.startAnimation(slideToLeftAnim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionContainer.setVisibility(View.GONE);
                gridView.clearAnimation();
                gridView.setVisibility(View.VISIBLE);
                gridView.startAnimation(rightToCenterAnim);
            }
        },300);
        switch (view.getId()){

            case R.id.skin_music_layout:
                layoutType =  1;
                break;
            case R.id.skin_now_playing:
                layoutType = 2;
                break;
            case R.id.skin_edge_main_screen:
                layoutType = 4;
                break;
            case R.id.skin_edge:
                layoutType = 3;
                break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_activity);

        activityHelper.attach(this);
        activityHelper.init(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.skin_ac));
        getSupportActionBar().setHomeButtonEnabled(true);
        (this.toolbar).setNavigationOnClickListener(view -> onBackPressed());

        cropContainer = (LinearLayout) findViewById(R.id.container_crop);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        Button btnCrop = (Button)findViewById(R.id.btn_crop);
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });

        // The camera permission is requested at run time only on API 23 and later, with request
        // code 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+ Permission APIs
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        12);
            }
        }

        actionContainer = (LinearLayout) findViewById(R.id.action_container);
        musicLayoutLabel = (TextView) findViewById(R.id.skin_music_layout);
        nowPlayingLabel = (TextView) findViewById(R.id.skin_now_playing);
        edgeLabel = (TextView) findViewById(R.id.skin_edge);
        edgeMainScreenLabel = (TextView) findViewById(R.id.skin_edge_main_screen);
        gridView = (GridView) findViewById(R.id.grid_view);
        itemClickHandler = new SkinItemClickHandler();
        adapter = new SkinGridAdapter(this,miniDrawables,itemClickHandler,this);
        gridView.setAdapter(adapter);
        musicLayoutLabel.setOnClickListener(this);
        nowPlayingLabel.setOnClickListener(this);
        edgeMainScreenLabel.setOnClickListener(this);
        edgeLabel.setOnClickListener(this);
        slideToLeftAnim = AnimationUtils.loadAnimation(this,R.anim.slide_to_left);
        slideToRightAnim = AnimationUtils.loadAnimation(this,R.anim.slide_to_right);
        leftToCenterAnim = AnimationUtils.loadAnimation(this,R.anim.left_to_center);
        rightToCenterAnim = AnimationUtils.loadAnimation(this,R.anim.right_to_center);
        // The four labels fade in one after another, with start delays of 0, 300, 600 and 900 ms.
        musicLayoutLabel.animate().alpha(1.0f).setDuration(500);
        nowPlayingLabel.animate().alpha(1.0f).setDuration(500).setStartDelay(300);
        edgeLabel.animate().alpha(1.0f).setDuration(500).setStartDelay(600);
        edgeMainScreenLabel.animate().alpha(1.0f).setDuration(500).setStartDelay(900);
        Intent intent = getIntent();
        // This request comes from SetNowStyleActivity. It hides the labels, so back goes from the
        // grid to the hidden label view.
        if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("INTENT_NOW")){
            if(intent.hasExtra("imageuri")){
                fromImageUri = true;
                actionContainer.setVisibility(View.GONE);
                showCropView(Uri.parse(intent.getStringExtra("imageuri")));
            }else {
                actionContainer.setVisibility(View.GONE);
                gridView.clearAnimation();
                gridView.setVisibility(View.VISIBLE);
                gridView.startAnimation(rightToCenterAnim);
                // Without an image URI, the grid opens directly for the now-playing layout.
                layoutType = 2;
            }
        }
        // Applies the background stored for "MUSIC_LAYOUT" to the bg_free and float_bg views.
        loadFloatBackground();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every grid item each time the activity comes back to the foreground.
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes a grid tap by position: 0 opens the image chooser, 1 loads the bundled skin bitmap,
     * and 2 to 5 preview a bundled drawable. Position 6 and above either preview an image already
     * downloaded or download it first.
     */
    class SkinItemClickHandler implements SkinGridAdapter.SkinSelectListener {
        @Override
        public void onSkinSelected(int position, TextView title, ImageView download, ImageView check, final AppCompatActivity activity) {
            if(position == 0){
                // Request code 200; the result arrives in onActivityResult, which opens the crop
                // view.
                startActivityForResult(createImageChooserIntent(), 200);
            }else if(position == 1){
                check.setVisibility(View.VISIBLE);
                new LoadSkinBackgroundTask().execute();
            }else if(position>1 && position <6){
                check.setVisibility(View.VISIBLE);

                ShortcutStore.putInt(getApplicationContext(), "pos_image_check", position);
                Intent itent = new Intent(getApplicationContext(), PreviewSkinActivity.class);
                itent.setAction("ACTION_GO_TO_PREVIEW");
                itent.putExtra("IMAGE_DRAWABLE", bgDrawables[position]);
                itent.putExtra("TYPE_LAYOUT", layoutType);
                startActivity(itent);
            }
            else{
                // The "true" flag under "edgeimage" plus position decides whether to preview from
                // the stored file instead of downloading.
                if(ShortcutStore.getString(getApplicationContext(),"edgeimage"+position).equalsIgnoreCase("true")){
                    check.setVisibility(View.VISIBLE);
                    ShortcutStore.putInt(getApplicationContext(), "pos_image_check", position);
                    Intent itent = new Intent(getApplicationContext(), PreviewSkinActivity.class);
                    // The file name uses position minus 6; for example, position 8 opens
                    // "edgeimage2.jpg".
                    File file = ImageFileHelper.getImageFile("edgeimage"+(position-6)+".jpg");
                    Uri uri = Uri.fromFile(file);
                    itent.setAction("ACTION_CHOOSE_IMAGE_FROM_GALERY");
                    itent.putExtra("uriImage", uri);
                    itent.putExtra("TYPE_LAYOUT", layoutType);
                    startActivity(itent);
                    return;
                }
                // Without storage write permission, the tap only asks for it with request code 123
                // and does nothing else. The user must tap again once it is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            123);
                } else {
                    download.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    // For example, position 8 downloads remoteUrls[2] under the name "edgeimage2",
                    // and the title view is passed to the task.
                    new ImageDownloadTask(remoteUrls[position-6],position, "edgeimage"+(position-6), getApplicationContext(),title).execute();
                }

            }
        }
    }
}
