/*
 * A vehicle category with a name, an optional remark, prices per hour and per kilometre, and
 * images from AbstractImageEntity.
 */
package com.zendavio.cocosoftrestapi.entities;

public class Category extends AbstractImageEntity {

    private int id;
    private String name;
    private String remark;
    private double pricePerHour;
    private double pricePerKm;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public double getPricePerHour() {
        return pricePerHour;
    }

    public double getPricePerKm() {
        return pricePerKm;
    }

    /**
     * A null or empty remark counts as none, but a remark of only spaces still counts as one.
     */
    public boolean hasRemark() {
        return remark != null && !remark.isEmpty();
    }
}
