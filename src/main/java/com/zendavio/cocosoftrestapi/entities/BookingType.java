/*
 * A booking type with a numeric id and a display name.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;

public class BookingType implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
