package com.zendavio.basebookingapp.tools.arcgis_api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A geocoder extent: x are longitudes, y latitudes.
 */
public class ARCExtent {

    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;

    /**
     * True when the extent covers an area, false for a missing or point extent.
     */
    public boolean isReal() {
        return xmax > xmin && ymax > ymin;
    }

    public LatLngBounds toLatLngBounds() {
        return new LatLngBounds(new LatLng(ymin, xmin), new LatLng(ymax, xmax));
    }
}
