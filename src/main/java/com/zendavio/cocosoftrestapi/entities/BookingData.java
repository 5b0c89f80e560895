/*
 * Serializable holder of the default booking type and the list of available categories.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingData implements Serializable {

    private BookingType defaultBookingType;
    private ArrayList<Category> categories;

    public BookingType getDefaultBookingType() {
        return defaultBookingType;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
