/*
 * Works as an in-layout pop-up for a pause timer. The user taps one of ten durations, and OK sends
 * that duration in seconds to MainService with the action SET_TIME_PAUSE, while stop sends -1.
 * show() chooses between the picker layout and the countdown layout by MainService.timerSeconds.
 * Closing works only through visibility: the buttons set INVISIBLE, while hide() and taps on the
 * root set GONE. The countdown label is published through the static timerText, so other code can
 * reach it without a reference to this panel.
 */
package com.welvirel.tl.player.edgemusic.DialogWelvirel;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.edge.service.MainService;

public class SetTimePauseDialog extends RelativeLayout implements View.OnClickListener {
    private TextView okButton;
    private TextView cancelButton;
    private TextView stopButton;
    /**
     * inflate with this as root returns this view itself, so visibility set on rootView shows or
     * hides the whole panel.
     */
    View rootView;
    /**
     * Chosen duration in seconds; it stays 0 until an option is tapped, so pressing OK first sends
     * 0. It is kept across hide and show.
     */
    private int selectedSeconds;
    private TextView minute20Text;
    private TextView minute5Text;
    private TextView minute30Text;
    private TextView minute15Text;
    private TextView minute10Text;
    /**
     * Static, so each new instance replaces the reference left by the previous one.
     */
    public static TextView timerText;
    private TextView minute40Text;
    private TextView minute60Text;
    private TextView minute80Text;
    private TextView minute100Text;
    private TextView minute120Text;
    private TextView noButton;
    /**
     * Picker and countdown sections; show() makes exactly one of them visible.
     */
    LinearLayout setTimeLayout;
    LinearLayout timeCountLayout;
    public SetTimePauseDialog(Context context) {
        super(context);
        initViews();
    }

    public SetTimePauseDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SetTimePauseDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Shared by all three constructors: inflates dialog_timer into this view, binds the views and
     * registers this class for fourteen clicks, four buttons and ten duration options.
     */
    private void initViews() {
        rootView = inflate(getContext(), R.layout.dialog_timer, this);
        setTimeLayout = (LinearLayout) rootView.findViewById(R.id.settime_layout);
        timeCountLayout = (LinearLayout) rootView.findViewById(R.id.time_count_layout);
        timerText = (TextView) rootView.findViewById(R.id.text_view_timer_dialog);
        minute5Text = (TextView) rootView.findViewById(R.id.m5);
        minute10Text = (TextView) rootView.findViewById(R.id.m10);
        minute15Text = (TextView) rootView.findViewById(R.id.m15);
        minute20Text = (TextView) rootView.findViewById(R.id.m20);
        minute30Text = (TextView) rootView.findViewById(R.id.m30);
        minute40Text = (TextView) rootView.findViewById(R.id.m40);
        minute60Text = (TextView) rootView.findViewById(R.id.m60);
        minute80Text = (TextView) rootView.findViewById(R.id.m80);
        minute100Text = (TextView) rootView.findViewById(R.id.m100);
        minute120Text = (TextView) rootView.findViewById(R.id.m120);
        stopButton = (TextView) rootView.findViewById(R.id.stop_dialog);
        noButton =(TextView) rootView.findViewById(R.id.no_dialog);
        cancelButton = (TextView) rootView.findViewById(R.id.cancle_dialog);
        okButton = (TextView) rootView.findViewById(R.id.ok_dialog);
        stopButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        minute5Text.setOnClickListener(this);
        minute10Text.setOnClickListener(this);
        minute15Text.setOnClickListener(this);
        minute20Text.setOnClickListener(this);
        minute30Text.setOnClickListener(this);
        minute40Text.setOnClickListener(this);
        minute60Text.setOnClickListener(this);
        minute80Text.setOnClickListener(this);
        minute100Text.setOnClickListener(this);
        minute120Text.setOnClickListener(this);


        // Taps that reach the root itself, rather than a child with its own listener, close the
        // panel with GONE.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Paints all ten options white so that, after a tap, only the chosen one stays pink.
     */
    private void resetOptionColors() {
        minute5Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute10Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute15Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute20Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute30Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute40Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute60Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute80Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute100Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        minute120Text.setBackgroundColor(getContext().getResources().getColor(R.color.white));
    }

    /**
     * A running countdown (timerSeconds above 0) shows the countdown layout, otherwise the
     * picker. INVISIBLE keeps the hidden layout's space.
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
        if (MainService.timerSeconds > 0) {
            timeCountLayout.setVisibility(VISIBLE);
            setTimeLayout.setVisibility(INVISIBLE);
        } else {
            timeCountLayout.setVisibility(INVISIBLE);
            setTimeLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * GONE also drops the panel from layout, unlike the INVISIBLE that the buttons use.
     */
    public void hide() {
        rootView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and no both just hide the panel; no intent is sent and selectedSeconds is
            // kept.
            case R.id.cancle_dialog:
                rootView.setVisibility(INVISIBLE);
                break;

            case R.id.no_dialog:
                rootView.setVisibility(INVISIBLE);
                break;

            // Sends -1 in INTENT_SET_TIME, with the same SET_TIME_PAUSE action that OK uses.
            case R.id.stop_dialog:
                rootView.setVisibility(INVISIBLE);
                Intent i = new Intent(getContext(), MainService.class);
                i.setAction("SET_TIME_PAUSE");
                i.putExtra("INTENT_SET_TIME", -1);
                getContext().startService(i);
                break;

            // Sends the last selected duration, for example 2400 after tapping the 40-minute
            // option.
            case R.id.ok_dialog:
                rootView.setVisibility(INVISIBLE);
                Intent intent = new Intent(getContext(), MainService.class);
                intent.setAction("SET_TIME_PAUSE");
                intent.putExtra("INTENT_SET_TIME", selectedSeconds);
                getContext().startService(intent);
                break;

            // Each option clears the previous highlight and stores its minutes times 60 as
            // seconds, so 120 minutes gives 7200.
            case R.id.m120:
                resetOptionColors();
                minute120Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds =7200;
                break;

            case R.id.m100:
                resetOptionColors();
                minute100Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 6000;
                break;

            case R.id.m80:
                resetOptionColors();
                minute80Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 4800;
                break;
            case R.id.m60:
                resetOptionColors();
                minute60Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 3600;
                break;
            case R.id.m40:
                resetOptionColors();
                minute40Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 2400;
                break;

            case R.id.m30:
                resetOptionColors();
                minute30Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 1800;
                break;
            case R.id.m20:
                resetOptionColors();
                minute20Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 1200;
                break;
            case R.id.m15:
                resetOptionColors();
                minute15Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 900;
                break;
            case R.id.m10:
                resetOptionColors();
                minute10Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 600;
                break;
            case R.id.m5:
                resetOptionColors();
                minute5Text.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
                selectedSeconds = 300;
                break;
        }
    }
}
