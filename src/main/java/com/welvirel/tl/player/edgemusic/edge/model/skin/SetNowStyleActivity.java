/*
 * Lets the user pick a default or a custom image for the now-playing style and saves that choice.
 * onCreate wires the views, restores the saved radio choice, and reads the "style" extra into
 * styleType. When styleType is 1, the circle preview and the background option are hidden. A
 * custom image comes from the picker, is cropped in SkinActivity, and is read back in onResume
 * from the "CROP_IMAGE_NOW_STYLE" blob. The done button writes the flags and image bytes to
 * ShortcutStore, then relaunches NowPlayingActivity on a cleared task.
 */
package com.welvirel.tl.player.edgemusic.edge.model.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.nowPlaying.NowPlayingActivity;
import com.welvirel.tl.player.edgemusic.edge.util.CoverImageLoader;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;
import com.welvirel.tl.player.edgemusic.util.ui.SkinPreviewHelper;
import com.welvirel.tl.player.edgemusic.util.ui.helper.ActivityHelper;
import com.welvirel.tl.player.edgemusic.R;
import com.squareup.picasso.Picasso;

/**
 * The radios act as one pair: each click handler checks one and unchecks the other by hand.
 */
public class SetNowStyleActivity extends AppCompatActivity implements View.OnClickListener {
    RadioButton customRadio;
    RadioButton defaultRadio;
    ImageView circlePreview;
    /**
     * Stays 0 when no "style" extra arrives, and 0 is saved the same way as 2.
     */
    int styleType;
    ImageView fullPreview;
    TextView chooseImageText;
    TextView chooseBgText;
    ImageView doneButton;
    ScrollView previewContainer;
    /**
     * Holds the circle-cropped copy of cropBitmap that is shown in the circle preview.
     */
    Bitmap previewBitmap;
    /**
     * Reloaded on each onResume from the crop that SkinActivity stores, and saved as the custom
     * image when done is pressed.
     */
    Bitmap cropBitmap;
    SkinPreviewHelper presenter;
    private ActivityHelper activityHelper = new ActivityHelper();


    /**
     * Runs for any successful result, whatever the request code, and passes the picked URI to
     * SkinActivity with action "INTENT_NOW". That makes SkinActivity open straight into its crop
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            Intent intent = new Intent(getApplicationContext(), SkinActivity.class);
            intent.setAction("INTENT_NOW");
            // Without the "imageuri" extra, SkinActivity opens its grid for layout type 2 instead
            // of the crop view.
            if (imageUri != null) intent.putExtra("imageuri", imageUri.toString());
            startActivity(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // Releases the helper that was set up by activityHelper.init in onCreate.
        activityHelper.release();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.set_image_default:
                defaultRadio.setChecked(true);
                customRadio.setChecked(false);
                // Hides the preview area, because the default choice has no custom image to show.
                previewContainer.setVisibility(View.GONE);
                break;
            case R.id.set_image_custom:
                customRadio.setChecked(true);
                defaultRadio.setChecked(false);
                previewContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.text_choose_image :
                startActivityForResult(ImageUtils.createPickImageIntent(getApplicationContext()),200);
                break;
            case R.id.text_choose_bg :
                Intent intent = new Intent(getApplicationContext(), SkinActivity.class);
                intent.setAction("INTENT_NOW");
                startActivity(intent);
                break;
            case R.id.done_setimage:
                // When the default radio is checked, only the flags are written and the activity
                // just finishes, so no image bytes are stored.
                if(defaultRadio.isChecked()){
                    //set flag image default now style
                    ShortcutStore.putInt(this,"STYLE_NOW_IMAGE_DEFAULT", 1);
                    // STYLE_NOW is 1 only for styleType 1; any other value, including the unset 0,
                    // saves 2.
                    if(styleType == 1){
                        ShortcutStore.putInt(this,"STYLE_NOW",1);
                    }else{
                        ShortcutStore.putInt(this,"STYLE_NOW",2);
                    }
                    finish();
                    break;
                }else {
                    ShortcutStore.putInt(this,"STYLE_NOW_IMAGE_DEFAULT", 2);
                }

                // The bytes go under a separate key per style: FULL for style 1 and CIRCLE
                // otherwise. The two crops therefore never overwrite each other.
                if(styleType == 1){
                    ShortcutStore.putInt(this,"STYLE_NOW",1);
                    ShortcutStore.putBlob(this, "NOW_IMMAGE_FULL_BYTE", ImageUtils.encodeBitmap(cropBitmap));
                }else {
                    ShortcutStore.putInt(this,"STYLE_NOW",2);
                    ShortcutStore.putBlob(this, "NOW_IMMAGE_CIRCLE_BYTE", ImageUtils.encodeBitmap(cropBitmap));
                }
                Toast.makeText(this,"Saved",Toast.LENGTH_LONG).show();
                Intent intent1 = new Intent(this, NowPlayingActivity.class);
                // Together these flags clear the task and start NowPlayingActivity fresh, so it
                // picks up the new style.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
                default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_style_set_activity);
        presenter = new SkinPreviewHelper(this);
        presenter.attach(this);
        presenter.apply();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout setByDefault = (LinearLayout) findViewById(R.id.set_image_default);
        LinearLayout setByCustom = (LinearLayout) findViewById(R.id.set_image_custom);
        defaultRadio = (RadioButton) findViewById(R.id.radio_set_image_default);
        defaultRadio.setChecked(true);
        customRadio = (RadioButton) findViewById(R.id.radio_set_image_custom);
        customRadio.setChecked(false);
        previewContainer = (ScrollView) findViewById(R.id.preview_container);
        doneButton = (ImageView) findViewById(R.id.done_setimage);
        chooseImageText = (TextView) findViewById(R.id.text_choose_image);
        chooseBgText  = (TextView) findViewById(R.id.text_choose_bg);
        circlePreview = (ImageView) findViewById(R.id.preview_image_circle);
        fullPreview = (ImageView) findViewById(R.id.preview_image_full);
        setByDefault.setOnClickListener(this);
        setByCustom.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        chooseImageText.setOnClickListener(this);
        chooseBgText.setOnClickListener(this);
        // A stored STYLE_NOW_IMAGE_DEFAULT of 2 (custom) selects the custom row. Any other value
        // keeps the default radio checked.
        if(ShortcutStore.getInt(getApplicationContext(),"STYLE_NOW_IMAGE_DEFAULT") != 2){
            defaultRadio.setChecked(true);
        }else {
            setByCustom.performClick();
        }
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("style")){
            int style = intent.getIntExtra("style", 0);
            // Style 1 hides the circle preview. onResume then takes its else branch and shows the
            // crop in the full preview.
            if(style == 1){
                chooseBgText.setVisibility(View.GONE);
                circlePreview.setVisibility(View.GONE);
                styleType = 1;
            }else {
                styleType = 2;
            }
        }
        activityHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cropBitmap = ImageUtils.decodeBitmap(ShortcutStore.getBlob(this, "CROP_IMAGE_NOW_STYLE"));
        if(circlePreview.getVisibility() == View.VISIBLE){
            if(cropBitmap !=  null){
                previewBitmap = ImageUtils.getCircleBitmap(cropBitmap);
                circlePreview.setImageBitmap(previewBitmap);
            }
            try {
                // Above this threshold the stored layout background is shown. At or below it, the
                // cover loader fills the preview.
                if(ShortcutStore.getInt(this,"ALPHA_NOW_LAYOUT") > -1993){
                    // The background source is chosen in this order: a drawable resource id, then
                    // a URI string, then stored bitmap bytes, and finally CoverImageLoader.
                    if(ShortcutStore.getInt(this,"IMAGE_NOW_LAYOUT") > 0){
                        fullPreview.setImageResource(ShortcutStore.getInt(this,"IMAGE_NOW_LAYOUT"));
                    }else if(!ShortcutStore.getString(this,"IMAGE_NOW_LAYOUT_URI").equalsIgnoreCase("")){
                        Uri thumb_uri = Uri.parse(ShortcutStore.getString(this,"IMAGE_NOW_LAYOUT_URI"));
                        Picasso.get().load(thumb_uri).into(fullPreview);
                    }else if(ShortcutStore.getBlob(this,"IMAGE_NOW_LAYOUT_BITMAP") != null){
                        fullPreview.setImageBitmap(ImageUtils.decodeBitmap(ShortcutStore.getBlob(this,"IMAGE_NOW_LAYOUT_BITMAP")));
                    }else {
                        new CoverImageLoader(this, fullPreview).execute();
                    }
                }else {
                    new CoverImageLoader(this, fullPreview).execute();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                new CoverImageLoader(this, fullPreview).execute();
            }
        }else {
            // Reached only for style 1, where the crop itself fills the full preview.
            fullPreview.setImageBitmap(cropBitmap);
        }
    }

}
