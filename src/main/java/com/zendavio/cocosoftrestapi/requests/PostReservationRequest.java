package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zendavio.cocosoftrestapi.entities.ReservationRequest;

/**
 * Asks the backend for offers; the answer is the id under which GetReservationOffers finds them.
 */
public abstract class PostReservationRequest extends AbstractRequest<JsonObject> {

    public PostReservationRequest(Context context, ReservationRequest reservationRequest) {
        super(context, Method.POST, buildUrl("/reservationrequests"), JsonObject.class, reservationRequest);
    }

    @Override
    protected void deliverResponse(JsonObject response) {
        deliverRequestId(response.get("requestId").getAsInt());
    }

    public abstract void deliverRequestId(int requestId);
}
