/*
 * Plain list adapter over minute values, each row rendered as a short duration built from day,
 * hour and minute parts taken from string resources.
 */
package com.zendavio.basebookingapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavio.basebookingapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the "move booking" dialog: each entry is a shift in minutes, shown as text,
 * e.g. 15 as "15 min", 120 as "2 h", 90 as "1 h 30 min" and 1500 as "1 d 1 h".
 */
public class ExtensionValueAdapter extends BaseAdapter {

    /**
     * 1440 minutes.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;

    private final Context context;
    /**
     * Held as given, not copied.
     */
    private final ArrayList<Integer> minutes;

    public ExtensionValueAdapter(Context context, ArrayList<Integer> minutes) {
        this.context = context;
        this.minutes = minutes;
    }

    @Override
    public int getCount() {
        return minutes.size();
    }

    @Override
    public Integer getItem(int position) {
        return minutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(formatMinutes(getItem(position)));
        return view;
    }

    /**
     * Example 1500: days = 1500 / 1440 = 1, hours = 60 / 60 = 1, rest = 0, so only the day and
     * hour parts are used. Example 90: days 0, hours 1, rest 30.
     */
    private String formatMinutes(int value) {
        int days = value / MINUTES_PER_DAY;
        int hours = value % MINUTES_PER_DAY / 60;
        // Since 1440 is a multiple of 60, value % 60 is also the minutes left over after the day
        // and hour parts.
        int rest = value % 60;
        List<String> parts = new ArrayList<>();
        if (days > 0) {
            parts.add(context.getString(R.string.duration_short_days, days));
        }
        if (hours > 0) {
            parts.add(context.getString(R.string.duration_short_hours, hours));
        }
        // 0 still shows as "0 min"
        if (rest > 0 || parts.isEmpty()) {
            parts.add(context.getString(R.string.duration_short_minutes, rest));
        }
        // Parts are joined with single spaces in the order days, hours, minutes.
        return TextUtils.join(" ", parts);
    }
}
