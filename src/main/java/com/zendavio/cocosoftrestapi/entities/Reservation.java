/*
 * A booked reservation as POST /reservations returns it: car, category, station and period, with
 * dates parsed from epoch milliseconds. When classbooked is true the booking is for a category,
 * and Tools.showItemForReservation then hides the car.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.Date;

public class Reservation implements Serializable {

    private int id;
    private Item item;
    private Category category;
    private Location location;
    private Date from;
    private Date until;
    private boolean classbooked;

    public int getId() {
        return id;
    }

    public Item getItem() {
        return item;
    }

    public Category getCategory() {
        return category;
    }

    public Location getLocation() {
        return location;
    }

    public Date getFrom() {
        return from;
    }

    public Date getUntil() {
        return until;
    }

    public boolean isClassbooked() {
        return classbooked;
    }
}
