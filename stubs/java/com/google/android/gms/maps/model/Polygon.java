// Stand-in for the Google Maps SDK's Polygon (Google Play services are not available here): a polygon kept in its map's list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final PolygonOptions options;
    private final List<Polygon> owner;
    private final Runnable onChange;

    /** Made by GoogleMap.addPolygon: owner is the map's polygon list, onChange redraws the map. */
    public Polygon(PolygonOptions options, List<Polygon> owner, Runnable onChange) {
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
