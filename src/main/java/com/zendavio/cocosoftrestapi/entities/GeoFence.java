/*
 * A list of LatLng coordinates tied to a location id.
 */
package com.zendavio.cocosoftrestapi.entities;

import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;
import java.util.ArrayList;

public class GeoFence implements Serializable {

    private int locationId;
    private ArrayList<LatLng> coordinates;

    public int getLocationId() {
        return locationId;
    }

    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }
}
