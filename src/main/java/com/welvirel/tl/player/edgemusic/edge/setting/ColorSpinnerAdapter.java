/*
 * Gives a spinner its string items, each drawn as a new TextView whose background and text colours
 * ImageUtils picks by position. The closed view and the dropdown rows differ only in text size, 16
 * against 18, and gravity, centred against vertically centred. convertView is never reused, so
 * every call builds a fresh view.
 */
package com.welvirel.tl.player.edgemusic.edge.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.edge.util.ImageUtils;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ColorSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private ArrayList<String> items;
    private final Context context;


    public ColorSpinnerAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Dropdown rows are left-aligned and vertically centred, with larger text than the closed
     * view.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        TextView tv = new TextView(context);
        // setPadding takes pixels, while setTextSize below takes scaled pixels.
        tv.setPadding(16, 16, 16, 16);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(items.get(position));
        int bgColor = ImageUtils.getItemBackgroundColor(context,position);
        int textColor =ImageUtils.getItemTextColor(context,position);
        tv.setBackgroundColor(bgColor);
        tv.setTextColor(textColor);
        return tv;
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so equal strings at different positions still get
        // distinct IDs.
        return position;
    }

    /**
     * The closed spinner shows the selected item centred, coloured by its position just as in the
     * dropdown.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(16, 16, 16, 16);
        tv.setTextSize(16);
        tv.setText(items.get(position));
        int bgColor = ImageUtils.getItemBackgroundColor(context,position);
        int textColor =ImageUtils.getItemTextColor(context,position);
        tv.setBackgroundColor(bgColor);
        tv.setTextColor(textColor);
        return tv;
    }
}
