/*
 * Settings panel for MainService's edge view: three seek bars set its vertical position, width and
 * height, two radio buttons pick the side, and a color slider sets its color. initView restores
 * saved values through loadSettings before attaching any listener, so restoring triggers none of
 * them. Dragging only updates cached values in onProgressChanged. On release, onStopTrackingTouch
 * saves them to SettingsStore and applies them to MainService.edgeParams through the window
 * manager. Side and color changes are saved and sent to MainService at once.
 */
package com.welvirel.tl.audioplayer.edgemusic.edge.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welvirel.tl.audioplayer.edgemusic.edge.model.ColorSeekBar;
import com.welvirel.tl.audioplayer.edgemusic.edge.provider.SettingsStore;
import com.welvirel.tl.audioplayer.edgemusic.edge.service.MainService;
import com.welvirel.tl.audioplayer.edgemusic.util.image.ImageUtils;
import com.welvirel.tl.player.edgemusic.R;

public class PositionView  extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    View rootView;
    private SeekBar positionSeekBar, widthSeekBar,heightSeekBar;
    private RadioButton rightButton, leftButton;
    ColorSeekBar colorSeekBar;
    private int positionProgress, widthProgress,heightProgress;
    /**
     * Derived in onProgressChanged from the progress: the position in pixels, the width and height
     * in dp.
     */
    private float positionPx, widthDp, heightDp;
    public PositionView(Context context) {
        super(context);
        initView();
    }

    public PositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void loadSettings() {
        try {
            // Each saved progress is applied only when the stored number differs from -1993;
            // otherwise the bar keeps its layout value.
            if (SettingsStore.getInt(getContext(), "SEE_BAR_POS_VALUE") != -1993)
                positionSeekBar.setProgress(SettingsStore.getInt(getContext(), "SEE_BAR_POS_VALUE"));
            if (SettingsStore.getInt(getContext(), "SEE_BAR_WIDTH_VALUE") != -1993)
                widthSeekBar.setProgress(SettingsStore.getInt(getContext(), "SEE_BAR_WIDTH_VALUE"));
            if (SettingsStore.getInt(getContext(), "SEE_BAR_HEIGHT_VALUE") != -1993)
                heightSeekBar.setProgress(SettingsStore.getInt(getContext(), "SEE_BAR_HEIGHT_VALUE"));

            // Any stored direction other than right, ignoring case, checks the left button.
            if (SettingsStore.getString(getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")) {
                rightButton.setChecked(true);
                leftButton.setChecked(false);
            } else {
                rightButton.setChecked(false);
                leftButton.setChecked(true);
            }
            // SET_EDGE_COLOR is only tested here; the bars are restored from their own position
            // keys, and without a stored color both start at 50.
            if (SettingsStore.getInt(getContext(), "SET_EDGE_COLOR") != -1993) {
                colorSeekBar.setColorBarPosition(SettingsStore.getInt(getContext(), "SET_EDGE_COLOR_POS"));
                colorSeekBar.setAlphaBarPosition(SettingsStore.getInt(getContext(), "SET_EDGE_COLOR_A_POS"));
            } else {
                colorSeekBar.setColorBarPosition(50);
                colorSeekBar.setAlphaBarPosition(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initView(){
        rootView=RelativeLayout.inflate(getContext(), R.layout.setting_position_view,this);
        positionSeekBar =  rootView.findViewById(R.id.set_position);
        widthSeekBar = rootView.findViewById(R.id.set_width);
        heightSeekBar = rootView.findViewById(R.id.set_height);
        rightButton = rootView.findViewById(R.id.set_right);
        leftButton = rootView.findViewById(R.id.set_left);
        colorSeekBar = rootView.findViewById(R.id.colorSlider);
        loadSettings();

        // Checking one button unchecks the other; that call reaches the other listener with b
        // false, which does nothing, so only the newly checked side is saved and sent to
        // MainService as ACTION_RIGHT or ACTION_LEFT.
        rightButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                leftButton.setChecked(false);
                SettingsStore.put(getContext(), "SET_EDGE_DIRECTION", "right");
                try {
                    Intent intent = new Intent(getContext(), MainService.class);
                    intent.setAction("ACTION_RIGHT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        leftButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rightButton.setChecked(false);
                SettingsStore.put(getContext(), "SET_EDGE_DIRECTION", "left");
                try {
                    Intent intent = new Intent(getContext(), MainService.class);
                    intent.setAction("ACTION_LEFT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        positionSeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar.setOnSeekBarChangeListener(this);
        heightSeekBar.setOnSeekBarChangeListener(this);
        // Paints both edge views with the chosen color, then saves the color and both bar
        // positions for loadSettings; if MainService.swipeView is null the exception is caught
        // before anything is saved.
        colorSeekBar.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) -> {
            try {
                ((GradientDrawable) MainService.swipeView.leftView.getBackground()).setColor(color);
                ((GradientDrawable) MainService.swipeView.rightView.getBackground()).setColor(color);

                SettingsStore.put(getContext(), "SET_EDGE_COLOR", color);
                SettingsStore.put(getContext(), "SET_EDGE_COLOR_POS", colorBarPosition);
                SettingsStore.put(getContext(), "SET_EDGE_COLOR_A_POS", alphaBarPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        if (seekBar.getId() == R.id.set_position) {
            positionProgress = progress;
            // Example: progress 25 with a real screen height of 2000 px gives 500 px.
            positionPx = (progress / 100f) * MainService.getRealScreenSize(getContext()).y;
        }
        if (seekBar.getId() == R.id.set_width) {
            widthProgress = progress;
            // Progress 50 gives 6.5 dp and progress 100 gives 13 dp.
            widthDp = (progress / 100f) * 13f;
        }
        if (seekBar.getId() == R.id.set_height) {
            heightProgress = progress;
            // Progress 50 gives 75 dp and progress 100 gives 150 dp.
            heightDp = (progress / 100f) * 150f;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Shows the fade view fully opaque while the width bar is dragged; onStopTrackingTouch
        // fades it out again.
        if (seekBar.getId() == R.id.set_width) {
            try {
                MainService.swipeView.fadeView.setAlpha(1);
                MainService.swipeView.fadeView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A press without a move changes no progress, so the values are taken from the bar here.
        onProgressChanged(seekBar, seekBar.getProgress(), true);
        if (seekBar.getId() == R.id.set_position) {
            // Each setting is saved twice: the derived size under SET_EDGE_* and the raw progress
            // under SEE_BAR_*_VALUE, which loadSettings reads back into the bar; the cast drops
            // the fraction, so 500.8 px is stored as 500.
            SettingsStore.put(getContext(), "SET_EDGE_POS", (int) positionPx);
            SettingsStore.put(getContext(), "SEE_BAR_POS_VALUE", positionProgress);

            try {
                MainService.edgeParams.y = ((int) positionPx);
                // updateViewLayout applies the changed params to the edge view already added to
                // the window manager; a null static field or a view not attached ends in the
                // caught exception.
                MainService.windowManager.updateViewLayout(MainService.edgeView, MainService.edgeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (seekBar.getId() == R.id.set_width) {
            // The cast keeps whole dp, so 6.5 dp is stored as 6, while the window below receives
            // the pixel size of the unrounded 6.5 dp.
            SettingsStore.put(getContext(), "SET_EDGE_WIDTH", (int) widthDp);
            SettingsStore.put(getContext(), "SEE_BAR_WIDTH_VALUE", widthProgress);

            try {
                // The fade view goes from alpha 1 to 0 over 1000 ms, and the width is converted
                // from dp to pixels before it reaches the window params.
                MainService.swipeView.fadeView.animate().alpha(0).setDuration(1000);
                MainService.edgeParams.width = ImageUtils.dpToPx(getContext(), widthDp);
                MainService.windowManager.updateViewLayout(MainService.edgeView, MainService.edgeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (seekBar.getId() == R.id.set_height) {
            SettingsStore.put(getContext(), "SET_EDGE_HEIGHT", (int)heightDp);
            SettingsStore.put(getContext(), "SEE_BAR_HEIGHT_VALUE", heightProgress);

            try {
                // As with the width, the height is stored in whole dp but applied as pixels from
                // the unrounded dp value.
                MainService.edgeParams.height = ImageUtils.dpToPx(getContext(), heightDp);
                MainService.windowManager.updateViewLayout(MainService.edgeView, MainService.edgeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
