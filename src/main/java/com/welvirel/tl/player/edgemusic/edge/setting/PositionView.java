/*
 * A settings panel for the edge handle: three seek bars set its vertical position, width and
 * height, two radio buttons choose the left or right side, and a colour slider sets its colour.
 * When built it restores the stored bar progress, side and colour from ShortcutStore, and only
 * then attaches its listeners. During a drag onProgressChanged only records values in fields. On
 * release onStopTrackingTouch stores the derived value and the raw progress and applies the change
 * to MainService's static edgeParams through its windowManager. A side change stores the direction
 * and sends an ACTION_LEFT or ACTION_RIGHT intent to MainService, and a colour change recolours
 * both edges of swipeView.
 */
package com.welvirel.tl.player.edgemusic.edge.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.model.ColorSeekBar;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

public class PositionView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    View rootView;

    /**
     * Raw bar progress, stored under the SEE_BAR_* keys so loadSettings can restore the bars.
     */
    private int positionProgress;
    private int widthProgress;
    private int heightProgress;

    private SeekBar positionBar;
    private SeekBar widthBar;
    private SeekBar heightBar;

    private RadioButton rightButton;
    private RadioButton leftButton;

    /**
     * Derived sizes: positionPx is in pixels of the real screen height, while widthDp and heightDp
     * are in dp and converted to pixels only when applied.
     */
    private float positionPx;
    private float heightDp;
    private float widthDp;

    /**
     * The dp size at progress 100: progress 50 gives a width of 6.5 dp and a height of 75 dp.
     */
    final private int maxWidth = 13;
    final private int maxHeight = 150;

    ColorSeekBar colorSlider;

    public PositionView(Context context) {
        super(context);
        initViews();
    }


    public PositionView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.setting_position_view, this);
        positionBar = rootView.findViewById(R.id.set_position);
        widthBar = rootView.findViewById(R.id.set_width);
        heightBar = rootView.findViewById(R.id.set_height);
        rightButton = rootView.findViewById(R.id.set_right);
        leftButton = rootView.findViewById(R.id.set_left);
        colorSlider = rootView.findViewById(R.id.colorSlider);
        // Settings are restored before any listener is attached, so setProgress and setChecked
        // here do not store values again or start MainService.
        loadSettings();
        rightButton.setOnCheckedChangeListener(this::setRightDirection);
        leftButton.setOnCheckedChangeListener(this::setLeftDirection);
        positionBar.setOnSeekBarChangeListener(this);
        widthBar.setOnSeekBarChangeListener(this);
        heightBar.setOnSeekBarChangeListener(this);

        colorSlider.setOnColorChangeListener(this::applyEdgeColor);

    }

    /**
     * Both edge backgrounds are cast to GradientDrawable. If the cast fails or swipeView is null,
     * the exception comes before the puts, so nothing is stored.
     */
    private void applyEdgeColor(int colorBarPosition,int alphaBarPosition,int color) {
        try {
            ((GradientDrawable) MainService.swipeView.leftEdge.getBackground()).setColor(color);
            ((GradientDrawable) MainService.swipeView.rightEdge.getBackground()).setColor(color);
            ShortcutStore.putInt(getContext(), "SET_EDGE_COLOR", color);
            ShortcutStore.putInt(getContext(), "SET_EDGE_COLOR_POS", colorBarPosition);
            ShortcutStore.putInt(getContext(), "SET_EDGE_COLOR_A_POS", alphaBarPosition);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a check acts. The uncheck it causes on the other button reaches that button's handler
     * with false and does nothing.
     */
    private void setLeftDirection(CompoundButton compoundButton, boolean b) {
        if (b) {
            // The two buttons are kept exclusive here by unchecking the other one by hand.
            rightButton.setChecked(false);
            ShortcutStore.putString(getContext(), "SET_EDGE_DIRECTION", "left");
            try {
                Intent intent = new Intent(getContext(), MainService.class);
                intent.setAction("ACTION_LEFT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startService(intent);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Any exception here skips the restores after it, which leaves those controls at their layout
     * defaults.
     */
    private void loadSettings() {
        try {
            // -1993 marks a value that was never stored
            if (ShortcutStore.getInt(getContext(), "SEE_BAR_POS_VALUE") != -1993)
                positionBar.setProgress(ShortcutStore.getInt(getContext(), "SEE_BAR_POS_VALUE"));
            if (ShortcutStore.getInt(getContext(), "SEE_BAR_WIDTH_VALUE") != -1993)
                widthBar.setProgress(ShortcutStore.getInt(getContext(), "SEE_BAR_WIDTH_VALUE"));
            if (ShortcutStore.getInt(getContext(), "SEE_BAR_HEIGHT_VALUE") != -1993)
                heightBar.setProgress(ShortcutStore.getInt(getContext(), "SEE_BAR_HEIGHT_VALUE"));

            // Any stored direction other than "right", in any letter case, selects the left side.
            if(ShortcutStore.getString(getContext(), "SET_EDGE_DIRECTION").equalsIgnoreCase("right")){
                rightButton.setChecked(true);
                leftButton.setChecked(false);
            }
            else{
                rightButton.setChecked(false);
                leftButton.setChecked(true);
            }

            // The slider positions are restored only when a colour was stored; otherwise both bars
            // start at 50.
            if(ShortcutStore.getInt(getContext(), "SET_EDGE_COLOR") != -1993){
                colorSlider.setColorBarPosition(ShortcutStore.getInt(getContext(), "SET_EDGE_COLOR_POS"));
                colorSlider.setAlphaBarPosition(ShortcutStore.getInt(getContext(), "SET_EDGE_COLOR_A_POS"));
            }
            else{
                colorSlider.setColorBarPosition(50);
                colorSlider.setAlphaBarPosition(50);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors setLeftDirection for the right side: it unchecks left, stores "right" and sends
     * ACTION_RIGHT.
     */
    private void setRightDirection(CompoundButton compoundButton, boolean b) {
        if (b) {
            leftButton.setChecked(false);
            ShortcutStore.putString(getContext(), "SET_EDGE_DIRECTION", "right");
            try {
                Intent intent = new Intent(getContext(), MainService.class);
                intent.setAction("ACTION_RIGHT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startService(intent);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only records values; nothing is saved or applied until the touch stops.
        if (seekBar.getId() == R.id.set_position) {
            positionProgress = i;
            // The cast to float keeps the division from truncating to 0 below 100. For example,
            // progress 25 on a screen 2000 px tall gives positionPx 500.
            positionPx = (((float) i / 100) * MainService.getRealScreenSize(getContext()).y);
        }
        if (seekBar.getId() == R.id.set_width) {
            widthProgress = i;
            // For example, progress 40 gives 0.4 × 13 = 5.2 dp.
            widthDp = (((float) i / 100) * maxWidth);
        }
        if (seekBar.getId() == R.id.set_height) {
            heightProgress = i;
            heightDp = (((float) i / 100) * maxHeight);
        }


    }


    /**
     * Only the width bar makes swipeView's background fully opaque and visible while it is
     * dragged; on release it fades out over 1000 ms.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.set_width) {
            try {
                MainService.swipeView.background.setAlpha(1.0f);
                MainService.swipeView.background.setVisibility(VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A press without a move changes no progress, so the values are taken from the bar here.
        onProgressChanged(seekBar, seekBar.getProgress(), true);
        // Both values are stored: the derived pixel offset, truncated to int, and the raw progress
        // that restores the bar.
        if (seekBar.getId() == R.id.set_position) {
            ShortcutStore.putInt(getContext(), "SET_EDGE_POS", (int) positionPx);
            ShortcutStore.putInt(getContext(), "SEE_BAR_POS_VALUE", positionProgress);
            try {
                // Changing edgeParams alone does nothing on screen until updateViewLayout applies
                // it to the window.
                MainService.edgeParams.y = (int) positionPx;

                MainService.windowManager.updateViewLayout(MainService.edgeView, MainService.edgeParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (seekBar.getId() == R.id.set_width) {
            // The stored width is truncated, while the window gets the unrounded value: at 5.2 dp,
            // 5 is stored but 5.2 dp is converted to pixels.
            ShortcutStore.putInt(getContext(), "SET_EDGE_WIDTH", (int) widthDp);
            ShortcutStore.putInt(getContext(), "SEE_BAR_WIDTH_VALUE", widthProgress);
            try {
                MainService.swipeView.background.animate().alpha(0.0f).setDuration(1000);
                MainService.edgeParams.width = ImageUtils.dpToPx(getContext(), widthDp);
                MainService.windowManager.updateViewLayout(MainService.edgeView, MainService.edgeParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        // Height follows the width pattern: the truncated dp and the raw progress are stored, and
        // the unrounded dp is converted to pixels for the window.
        if (seekBar.getId() == R.id.set_height) {
            ShortcutStore.putInt(getContext(), "SET_EDGE_HEIGHT", (int) heightDp);
            ShortcutStore.putInt(getContext(), "SEE_BAR_HEIGHT_VALUE", heightProgress);
            try {
                MainService.edgeParams.height = ImageUtils.dpToPx(getContext(), heightDp);
                MainService.windowManager.updateViewLayout(MainService.edgeView, MainService.edgeParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }


}
