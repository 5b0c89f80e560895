/*
 * Gson serializes these fields directly as the JSON body, so the field names are the wire names.
 * Gson skips null fields by default, so the boxed Integer ids that were never set are left out of
 * the body. customerId and reservationType are primitives and are always sent, as 0 if never set.
 * from and until go out as epoch milliseconds through AbstractRequest's Date adapter.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Body of POST /reservationrequests: asks for offers by item, by location, or by category and
 * location. Every setter returns this, so calls can be chained.
 */
public class ReservationRequest implements Serializable {

    private Integer itemId;
    private Integer locationId;
    private Integer categoryId;
    private Integer cityId;
    private int customerId;
    /**
     * A null date is skipped like the null ids; a set one is written as its getTime() value.
     */
    private Date from;
    private Date until;
    /**
     * Sent as the given text and left out when null.
     */
    private String driverId;
    private int reservationType;

    public Integer getItemId() {
        return itemId;
    }

    /**
     * Passing null clears the id, so it is dropped from the body again.
     */
    public ReservationRequest setItemId(Integer itemId) {
        this.itemId = itemId;
        return this;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public ReservationRequest setLocationId(Integer locationId) {
        this.locationId = locationId;
        return this;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public ReservationRequest setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public Integer getCityId() {
        return cityId;
    }

    public ReservationRequest setCityId(Integer cityId) {
        this.cityId = cityId;
        return this;
    }

    public int getCustomerId() {
        return customerId;
    }

    public ReservationRequest setCustomerId(int customerId) {
        this.customerId = customerId;
        return this;
    }

    public Date getFrom() {
        return from;
    }

    public ReservationRequest setFrom(Date from) {
        this.from = from;
        return this;
    }

    public Date getUntil() {
        return until;
    }

    public ReservationRequest setUntil(Date until) {
        this.until = until;
        return this;
    }

    public String getDriverId() {
        return driverId;
    }

    public ReservationRequest setDriverId(String driverId) {
        this.driverId = driverId;
        return this;
    }

    public int getReservationType() {
        return reservationType;
    }

    public ReservationRequest setReservationType(int reservationType) {
        this.reservationType = reservationType;
        return this;
    }
}
