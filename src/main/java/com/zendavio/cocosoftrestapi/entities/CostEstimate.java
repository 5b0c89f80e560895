/*
 * One category's cost estimate: a time cost, a distance cost and a total. Tools.getPriceText
 * formats the total.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;

public class CostEstimate implements Serializable {

    private int categoryId;
    private double timeCost;
    private double distanceCost;
    private double total;

    public int getCategoryId() {
        return categoryId;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTotal() {
        return total;
    }
}
