/*
 * Read-only station record with id, name, address and latitude/longitude. No code here sets the
 * fields, so they get their values only when Gson parses an answer that contains a Location.
 */
package com.zendavio.cocosoftrestapi.entities;

public class Location extends AbstractImageEntity {

    private int id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
