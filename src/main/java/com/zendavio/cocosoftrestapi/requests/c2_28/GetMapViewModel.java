package com.zendavio.cocosoftrestapi.requests.c2_28;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.Customer;
import com.zendavio.cocosoftrestapi.entities.c2_28.MapViewModel;
import com.zendavio.cocosoftrestapi.requests.AbstractRequest;

import java.util.Date;

/**
 * Booking data, map elements, estimates (unless withoutPrices) and the geofences of all stations
 * (when requiresPolygonCoordinates) in one answer. The distance is in metres.
 */
public abstract class GetMapViewModel extends AbstractRequest<MapViewModel> {

    public GetMapViewModel(Context context, Customer customer, Date start, Date end, int distance, boolean shouldCache,
                           boolean requiresPolygonCoordinates, boolean withoutPrices) {
        super(context, Method.GET, buildUrl("/mapviewmodel", "customerId", customer.getId(), "from", start,
                "until", end, "distance", distance, "polygons", requiresPolygonCoordinates,
                "withoutPrices", withoutPrices), MapViewModel.class, null);
        setShouldCache(shouldCache);
    }
}
