/*
 * Settings screen that fills two switches, an opacity seek bar and a theme spinner from values
 * stored through ShortcutStore, and writes each change back before broadcasting it or starting and
 * stopping MainService. onCreateView registers a receiver for ACTION_UPDATE_SETTING_UI that
 * re-reads the switch states, and onDestroyView unregisters it. loadSettings seeds defaults on
 * first use and runs before the listeners are attached, so restoring the saved states does not
 * fire the toggle handlers. Opacity is kept as a whole number that is divided by 100 to get the
 * preview alpha.
 */
package com.welvirel.tl.player.edgemusic.edge.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.helper.OverlayPermissionUtil;
import com.welvirel.tl.player.edgemusic.edge.model.ThemeColor;
import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;
import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EdgeSettingFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    SeekBar opacitySeekBar;
    RelativeLayout positionContainer;
    private Spinner themeSpinner;
    View rootView;
    View previewView;
    /**
     * Last value from the opacity seek bar, on the same scale that is stored under
     * KEY_OPACITY_THEME.
     */
    int opacity;
    public SwitchCompat notiSwitch;
    public SwitchCompat enableToolsSwitch;
    /**
     * Registered in onCreateView and unregistered in onDestroyView; it resyncs the two switches
     * whenever ACTION_UPDATE_SETTING_UI is broadcast.
     */
    BroadcastReceiver updateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every step runs inside one try block, so a failure is only printed and whatever rootView
        // holds at that point is returned.
        try {
            updateReceiver = new SettingUpdateReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_UPDATE_SETTING_UI");

            getActivity().registerReceiver(updateReceiver, filter);

            rootView = inflater.inflate(R.layout.setting_edge_service_transparent, container, false);

            this.positionContainer = (RelativeLayout) rootView.findViewById(R.id.setting_pos_container);
            this.themeSpinner = (Spinner) rootView.findViewById(R.id.spTheme);
            this.opacitySeekBar = (SeekBar) rootView.findViewById(R.id.set_opacity);
            this.previewView = rootView.findViewById(R.id.preview_theme);

            notiSwitch = (SwitchCompat) rootView.findViewById(R.id.noti_btn_switch);
            // No listener exists yet, so setting the notification switch here neither broadcasts
            // nor starts the service.
            notiSwitch.setChecked(ShortcutStore.getString(getContext(), "NOTI_SERVICE").equals("true"));

            enableToolsSwitch = (SwitchCompat) rootView.findViewById(R.id.enable_tools);

            // Must stay before the listener registrations below, because loadSettings calls
            // setChecked and setProgress, which would otherwise run toggleService,
            // toggleNotiService or the seek bar callbacks.
            loadSettings();

            this.positionContainer.setOnClickListener(this);

            this.opacitySeekBar.setOnSeekBarChangeListener(this);

            enableToolsSwitch.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> toggleService(buttonView, isChecked));

            notiSwitch.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> toggleNotiService(buttonView, isChecked));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onCreateView lives only as long as the view.
        getActivity().unregisterReceiver(updateReceiver);
    }

    /**
     * Off stores NOTI_SERVICE as false and sends a bare NOTI_SERVICE broadcast; on stores true and
     * starts MainService with the NOTI_SERVICE action. The setChecked calls match the state the
     * switch already has, so they do not call back into this method.
     */
    private void toggleNotiService(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            notiSwitch.setChecked(false);
            ShortcutStore.putString(getContext(), "NOTI_SERVICE", "false");

            Intent i = new Intent();
            i.setAction("NOTI_SERVICE");
            getActivity().sendBroadcast(i);
        } else {
            notiSwitch.setChecked(true);
            ShortcutStore.putString(getContext(), "NOTI_SERVICE", "true");

            Intent i = new Intent(getContext(), MainService.class);
            i.setAction("NOTI_SERVICE");
            getActivity().startService(i);
        }
    }

    private void toggleService(CompoundButton buttonView, boolean isChecked) {
        // Turning on without overlay permission opens the permission request and flips the switch
        // back; that setChecked(false) re-enters this method with isChecked false, which stores
        // SERVICE_ON as false, stops MainService and unchecks notifications.
        if (isChecked && !OverlayPermissionUtil.canDrawOverlays(getContext())) {
            requestOverlayPermission();
            enableToolsSwitch.setChecked(false);
            return;
        }


        if (!isChecked) {
            enableToolsSwitch.setChecked(false);

            ShortcutStore
                    .putString(getActivity(), "SERVICE_ON", "false");

            getActivity().stopService(new Intent(getContext(), MainService.class));
            // When notifications were on, unchecking them fires toggleNotiService, so turning the
            // service off also stores NOTI_SERVICE as false and sends its broadcast.
            notiSwitch.setChecked(false);

        } else {
            ShortcutStore.putString(getActivity(), "SERVICE_ON", "true");

            enableToolsSwitch.setChecked(true);
            // When notifications were off, checking them runs toggleNotiService, which starts
            // MainService with the NOTI_SERVICE action before the plain start on the next line.
            notiSwitch.setChecked(true);
            getActivity().startService(new Intent(getContext(), MainService.class));
        }
    }

    /**
     * Recolors the preview by changing its existing GradientDrawable, so preview_theme needs a
     * GradientDrawable background or the cast throws. Spinner changes use this ThemeColor route,
     * while loadSettings picks the color through getThemeColor and getThemeIndex.
     */
    private void applyTheme(String newBarTheme) {

        ThemeColor barColor = new ThemeColor(getContext(), ImageUtils.getThemeType(newBarTheme));

        GradientDrawable bd = (GradientDrawable) previewView.getBackground();
        bd.setColor(barColor.getColor());
        previewView.setBackground(bd);
    }

    private void loadSettings() {

        // An empty value marks first use; the defaults below are written once, and the flag is set
        // to false so later launches skip them.
        String firstTime = ShortcutStore.getString(getContext(), "fist_time_use");

        if (firstTime.equalsIgnoreCase("")) {
            ShortcutStore.putString(getContext(), "fist_time_use", "false");

            ShortcutStore.putInt(getContext(), "SET_EDGE_HEIGHT", 100);
            ShortcutStore.putInt(getContext(), "SET_EDGE_WIDTH", 14);

            // Vị trí mặc định của Transparent Edge: một phần tư chiều cao màn hình, bên phải
            Point screen = ImageUtils.getScreenSize(getContext());

            // Integer quarter of the screen height, e.g. a screen 1920 pixels tall gives a
            // starting position of 480.
            ShortcutStore.putInt(getContext(), "SET_EDGE_POS", screen.y / 4);
            ShortcutStore.putString(getContext(), "SET_EDGE_DIRECTION", "right");
            ShortcutStore.putString(getContext(), "KEY_BAR_THEME", "LIGHT");
            ShortcutStore.putInt(getContext(), "KEY_OPACITY_THEME", 96);

        }

        // Each switch mirrors its stored string, and any value other than true, compared without
        // case, counts as off.
        if (ShortcutStore.getString(getContext(), "SERVICE_ON").equalsIgnoreCase("true")) {
            enableToolsSwitch.setChecked(true);
        } else {
            enableToolsSwitch.setChecked(false);
        }

        if (ShortcutStore.getString(getContext(), "NOTI_SERVICE").equalsIgnoreCase("true")) {
            notiSwitch.setChecked(true);
        } else {
            notiSwitch.setChecked(false);
        }

        // The seek bar and the preview alpha come from the same stored value, e.g. the default 96
        // gives alpha 0.96.
        opacitySeekBar.setProgress(ShortcutStore.getInt(getContext(), "KEY_OPACITY_THEME"));

        String barTheme = ShortcutStore.getString(getContext(), "KEY_BAR_THEME");

        GradientDrawable bd = (GradientDrawable) previewView.getBackground();

        int color = ImageUtils.getThemeColor(getContext(), ImageUtils.getThemeIndex(getContext(), barTheme));
        bd.setColor(color);

        previewView.setBackground(bd);
        int opaKey = ShortcutStore.getInt(getContext(), "KEY_OPACITY_THEME");
        previewView.setAlpha(((float) opaKey) / 100);

        setupThemeSpinner();
    }


    /**
     * Fills the spinner with theme_names and selects the index of the stored theme. The
     * theme_values entry at the same index is what ThemeSelectedListener stores. Errors are only
     * printed, which can leave the spinner empty or partly set up.
     */
    private void setupThemeSpinner() {

        try {
            ColorSpinnerAdapter themeAdapter = new ColorSpinnerAdapter(getContext(),
                    new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.theme_names))));

            themeSpinner.setAdapter(themeAdapter);
            themeSpinner.setOnItemSelectedListener(new ThemeSelectedListener());

            themeSpinner.setSelection(ImageUtils.getThemeIndex(getContext(),
                    ShortcutStore.getString(getContext(), "KEY_BAR_THEME")));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPreviewOpacity(int opa) {
        previewView.setAlpha(((float) opa) / 100);
    }

    /**
     * Resyncs both switches from the store. The toggle listeners are attached by then, so a switch
     * whose state changes here runs toggleService or toggleNotiService as if the user had flipped
     * it.
     */
    class SettingUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                if (action != null && action.equalsIgnoreCase("ACTION_UPDATE_SETTING_UI")) {

                    if (ShortcutStore.getString(getContext(), "SERVICE_ON")
                            .equalsIgnoreCase("true")) {
                        enableToolsSwitch.setChecked(true);
                    } else {
                        enableToolsSwitch.setChecked(false);
                    }

                    if (ShortcutStore.getString(getContext(), "NOTI_SERVICE")
                            .equalsIgnoreCase("true")) {
                        notiSwitch.setChecked(true);
                    } else {
                        notiSwitch.setChecked(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestOverlayPermission() {
        // Only on API 23 does an explanation dialog come first, with the settings intent starting
        // on Ok; on any other version the intent starts at once. Both paths use request code 1993,
        // and failures while building or showing the dialog are swallowed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setTitle(getResources().getString(R.string.request_permission));
                alert.setMessage(getResources().getString(R.string.request_permission_android6));


                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = OverlayPermissionUtil.getPermissionIntent(getContext(), getActivity().getPackageName());

                        startActivityForResult(intent, 1993);

                        dialog.dismiss();
                    }
                });

                alert.show();
            } catch (Exception e) {

            }
        } else {
            Intent intent = OverlayPermissionUtil.getPermissionIntent(getContext(), getActivity().getPackageName());

            startActivityForResult(intent, 1993);
        }
    }

    /**
     * Its OK button only dismisses the dialog, and nothing is read back or stored here.
     */
    public void showPositionDialog(Activity activity) {
        final Dialog pickPosDialog = new Dialog(activity);
        pickPosDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickPosDialog.setContentView(R.layout.setting_position_dialog);

        Button bt = (Button) pickPosDialog.findViewById(R.id.button_ok);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPosDialog.dismiss();
            }
        });

        pickPosDialog.show();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setting_pos_container:
                showPositionDialog(getActivity());
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        switch (seekBar.getId()) {
            case R.id.set_opacity:
                this.opacity = progress;
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.set_opacity:
                // On release the value is applied to the preview, saved as KEY_OPACITY_THEME and
                // broadcast as CUSTOM_ACTION_CHANGE_OPACITY with the extra new_opa.
                opacity = seekBar.getProgress();
                setPreviewOpacity(opacity);
                ShortcutStore.putInt(getContext(), "KEY_OPACITY_THEME", opacity);

                Intent intent = new Intent();
                intent.setAction("CUSTOM_ACTION_CHANGE_OPACITY");
                intent.putExtra("new_opa", opacity);
                getContext().sendBroadcast(intent);

                break;
        }
    }

    /**
     * Maps a spinner position to the theme_values entry at that index, or to null when the index
     * is past its end, so theme_values must stay in the same order as theme_names.
     */
    private String themeValueAt(int index) {
        String[] themeValues = getResources().getStringArray(R.array.theme_values);

        if (themeValues.length > index) {
            return themeValues[index];
        }

        return null;
    }

    class ThemeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The value is saved, shown on the preview and broadcast as CUSTOM_ACTION_CHANGE_THEME
            // with the extra new_theme, in that order; a null from themeValueAt goes through
            // unchanged.
            String themeString = themeValueAt(i);

            ShortcutStore.putString(getContext(), "KEY_BAR_THEME", themeString);
            applyTheme(themeString);

            Intent intent = new Intent();
            intent.setAction("CUSTOM_ACTION_CHANGE_THEME");
            intent.putExtra("new_theme", themeString);
            getContext().sendBroadcast(intent);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
