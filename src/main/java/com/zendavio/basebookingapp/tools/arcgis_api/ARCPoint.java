package com.zendavio.basebookingapp.tools.arcgis_api;

import com.google.android.gms.maps.model.LatLng;

/**
 * A geocoder point: x is the longitude, y the latitude.
 */
public class ARCPoint {

    private double x;
    private double y;

    public LatLng toLatLng() {
        return new LatLng(y, x);
    }
}
