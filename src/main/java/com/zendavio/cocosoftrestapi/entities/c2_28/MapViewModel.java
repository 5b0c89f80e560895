/*
 * Answer of GET /mapviewmodel that gives booking data, the estimate per category, the map elements
 * and the geofences in one response. These are the same data that GetBookingData, GetEstimates,
 * GetMapElements and GetGeoFences fetch separately. A field stays null when the answer omits it,
 * and the getters hand out the parsed lists themselves.
 */
package com.zendavio.cocosoftrestapi.entities.c2_28;

import com.zendavio.cocosoftrestapi.entities.BookingData;
import com.zendavio.cocosoftrestapi.entities.GeoFence;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;
import java.io.Serializable;
import java.util.ArrayList;

public class MapViewModel implements Serializable {

    private BookingData bookingData;
    private EstimateResult estimateResult;
    private ArrayList<MapElement> mapElements;
    private ArrayList<GeoFence> geoFences;

    public BookingData getBookingData() {
        return bookingData;
    }

    public EstimateResult getEstimateResult() {
        return estimateResult;
    }

    public ArrayList<MapElement> getMapElements() {
        return mapElements;
    }

    public ArrayList<GeoFence> getGeoFences() {
        return geoFences;
    }
}
