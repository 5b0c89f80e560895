/*
 * Builds GET /mapelements for a customer and period, with dates as epoch milliseconds. The
 * TypeToken carries ListResponse<MapElement>, so Gson builds MapElement objects rather than
 * generic maps.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zendavio.cocosoftrestapi.entities.ListResponse;
import com.zendavio.cocosoftrestapi.entities.MapElement;

import java.util.Date;

/**
 * The stations and cars free for the customer in the period.
 */
public abstract class GetMapElements extends AbstractRequest<ListResponse<MapElement>> {

    public GetMapElements(Context context, int customerId, Date start, Date end) {
        super(context, Method.GET, buildUrl("/mapelements", "customerId", customerId, "from", start, "until", end),
                new TypeToken<ListResponse<MapElement>>() {}.getType(), null);
    }
}
