/*
 * A single car with its licence plate, category, optional station, optional fuel level and
 * electric flag, plus images from AbstractImageEntity.
 */
package com.zendavio.cocosoftrestapi.entities;

public class Item extends AbstractImageEntity {

    private int id;
    private String name;
    private String licencePlate;
    /**
     * An Integer, so a car without a station can hold null; getAllLocationIdsFromMapElements skips
     * such nulls.
     */
    private Integer locationId;
    private int categoryId;
    /**
     * Null when no level is known, in which case Tools.interpretFuelLevel returns null.
     */
    private Integer fuelLevel;
    private boolean electric;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLicencePlate() {
        return licencePlate;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public Integer getFuelLevel() {
        return fuelLevel;
    }

    public boolean getElectric() {
        return electric;
    }
}
