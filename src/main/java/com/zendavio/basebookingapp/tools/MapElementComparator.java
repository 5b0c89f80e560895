/*
 * Compares map elements by straight-line distance from one fixed location, so sorting puts the
 * nearest first; the location must not be null.
 */
package com.zendavio.basebookingapp.tools;

import android.location.Location;

import com.zendavio.cocosoftrestapi.entities.MapElement;

import java.util.Comparator;

/**
 * Orders map elements by their distance from a location, nearest first.
 */
public class MapElementComparator implements Comparator<MapElement> {

    private final Location location;

    public MapElementComparator(Location location) {
        this.location = location;
    }

    @Override
    public int compare(MapElement o1, MapElement o2) {
        // Both distances are recomputed on every comparison; equal distances compare as 0.
        return Float.compare(location.distanceTo(Tools.latLngToLocation(o1.getPosition())),
                location.distanceTo(Tools.latLngToLocation(o2.getPosition())));
    }
}
