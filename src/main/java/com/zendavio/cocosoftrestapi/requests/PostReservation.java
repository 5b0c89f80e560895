/*
 * Books one ReservationOffer by POSTing its request id, its offer id and the driver id as JSON,
 * and parses the Reservation that comes back.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.Reservation;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;

/**
 * Books an offer. Fails with code 1211 when the offer was taken meanwhile.
 */
public abstract class PostReservation extends AbstractRequest<Reservation> {

    public PostReservation(Context context, ReservationOffer offer, String driverId) {
        super(context, Method.POST, buildUrl("/reservations"), Reservation.class,
                new Booking(offer.getRequestId(), offer.getId(), driverId));
    }

    // the request body
    private static class Booking {
        /**
         * Gson uses these field names as the JSON keys requestId, offerId and driverId, so
         * renaming a field changes the body.
         */
        private final int requestId;
        private final int offerId;
        /**
         * A null driverId is left out of the body, because Gson skips null fields by default.
         */
        private final String driverId;

        Booking(int requestId, int offerId, String driverId) {
            this.requestId = requestId;
            this.offerId = offerId;
            this.driverId = driverId;
        }
    }
}
