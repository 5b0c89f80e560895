/*
 * Spinner adapter over a replaceable driver list; closed and dropped-down rows use Android's
 * built-in spinner layouts and show each driver's name in text1.
 */
package com.zendavio.basebookingapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavio.cocosoftrestapi.entities.Driver;

import java.util.ArrayList;

/**
 * Spinner adapter over the drivers of the selected customer, showing each driver's name.
 */
public class DriverAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, since setDrivers swaps in a whole new list.
     */
    private ArrayList<Driver> drivers;

    public DriverAdapter(Context context, ArrayList<Driver> drivers) {
        this.context = context;
        this.drivers = drivers;
    }

    public ArrayList<Driver> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<Driver> drivers) {
        this.drivers = drivers;
        // Tells the spinner to redraw with the new list; without it the old rows would stay on
        // screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drivers.size();
    }

    @Override
    public Driver getItem(int position) {
        return drivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutRes) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
