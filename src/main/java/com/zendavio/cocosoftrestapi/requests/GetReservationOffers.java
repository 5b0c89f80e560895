/*
 * Second step after PostReservationRequest: fetches the offers stored under the returned request
 * id and parses them into a ListResponse of ReservationOffer.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zendavio.cocosoftrestapi.entities.ListResponse;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;

public abstract class GetReservationOffers extends AbstractRequest<ListResponse<ReservationOffer>> {

    public GetReservationOffers(Context context, int requestId) {
        // The id goes straight into the path, so 42 gives /reservationrequests/42/offers.
        super(context, Method.GET, buildUrl("/reservationrequests/" + requestId + "/offers"),
                new TypeToken<ListResponse<ReservationOffer>>() {}.getType(), null);
    }
}
