/*
 * Entry screen with a side drawer around a single content area. A link that opened the app is
 * copied into the intent's url_string extra, and once the base class has loaded the profile the
 * map fragment is put into the content area unless a fragment is already there. The drawer's
 * second item opens the settings; back presses and touch events are offered to the current
 * fragment first.
 */
package com.zendavio.basebookingapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.enums.StyleType;
import com.zendavio.basebookingapp.fragments.AbstractWebserviceFragment;
import com.zendavio.basebookingapp.fragments.MapFragment;

/**
 * The app's start: once the login's profile is loaded it shows the map; its drawer leads to the map and the
 * settings. A link the app was opened with goes to the map as the url_string extra.
 */
public class MainActivity extends AbstractWebserviceActivity {

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the extra is already on the intent when the base setup
        // and later the fragment run.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            getIntent().putExtra("url_string", getIntent().getData().toString());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.main_drawer_list);
        // Entry order matters: position 0 is the map, position 1 the settings, as checked in the
        // click listener.
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.main_drawer_map), getString(R.string.settings_title)}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(GravityCompat.START);
                // Position 0 only closes the drawer, since the map is what the content area shows.
                if (position == 1) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
            }
        });
    }

    @Override
    public StyleType getStyleType() {
        return StyleType.map;
    }

    @Override
    public boolean useHomeAsBack() {
        return false;
    }

    @Override
    public void onBaseInitialized() {
        // A fragment already present, for example one restored by the fragment manager, is kept
        // rather than replaced.
        if (getCurrentFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, MapFragment.createInstance(null))
                    .commit();
        }
    }

    private AbstractWebserviceFragment getCurrentFragment() {
        // The cast assumes whatever sits in main_content is an AbstractWebserviceFragment.
        return (AbstractWebserviceFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then gives the fragment a chance; the activity handles
        // it only when the fragment returns false or none is shown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getCurrentFragment() == null || !getCurrentFragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The fragment sees each touch first; returning true consumes it and the views never get
        // it.
        if (getCurrentFragment() != null && getCurrentFragment().dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
