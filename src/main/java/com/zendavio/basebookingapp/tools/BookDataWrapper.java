/*
 * Carries the booking inputs, which are time range, booking data, both estimate results, driver
 * and kilometres, in one immutable object. Every field is final and set only by the constructor,
 * and each getter returns the stored reference. Being Serializable, it can only be written when
 * the objects in its fields can be serialized too.
 */
package com.zendavio.basebookingapp.tools;

import com.zendavio.cocosoftrestapi.entities.BookingData;
import com.zendavio.cocosoftrestapi.entities.CostEstimateResult;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;

import java.io.Serializable;
import java.util.Date;

/**
 * What the map hands on to the booking screen together with an offer.
 */
public class BookDataWrapper implements Serializable {

    /**
     * Date is mutable and kept by reference, so changing a passed Date later also changes the
     * value this wrapper returns.
     */
    private final Date start;
    private final Date end;
    private final BookingData bookingData;
    private final CostEstimateResult costEstimateResult;
    private final EstimateResult estimateResult;
    private final String driverId;
    /**
     * A plain int, so unlike the other fields it can never be null.
     */
    private final int km;

    public BookDataWrapper(Date start, Date end, BookingData bookingData, CostEstimateResult costEstimateResult,
                           EstimateResult estimateResult, String driverId, int km) {
        this.start = start;
        this.end = end;
        this.bookingData = bookingData;
        this.costEstimateResult = costEstimateResult;
        this.estimateResult = estimateResult;
        this.driverId = driverId;
        this.km = km;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public BookingData getBookingData() {
        return bookingData;
    }

    public CostEstimateResult getCostEstimateResult() {
        return costEstimateResult;
    }

    public EstimateResult getEstimateResult() {
        return estimateResult;
    }

    public String getDriverId() {
        return driverId;
    }

    public int getKm() {
        return km;
    }
}
