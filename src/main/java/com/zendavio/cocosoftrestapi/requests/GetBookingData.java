/*
 * Builds GET /bookingdata for a customer and period, with from and until sent as epoch
 * milliseconds by buildUrl; the answer is parsed into BookingData.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.BookingData;

import java.util.Date;

public abstract class GetBookingData extends AbstractRequest<BookingData> {

    public GetBookingData(Context context, int customerId, Date start, Date end) {
        super(context, Method.GET, buildUrl("/bookingdata", "customerId", customerId, "from", start, "until", end),
                BookingData.class, null);
    }
}
