/*
 * Price of one category for a period and distance: the numeric total, a preferred total text, and
 * detail lines. EstimateResult looks it up by categoryId, and ReservationOffer carries one.
 */
package com.zendavio.cocosoftrestapi.entities.c2_25;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceInfo implements Serializable {

    private int categoryId;
    private double total;
    private String preferredTotalText;
    private ArrayList<String> details;

    public int getCategoryId() {
        return categoryId;
    }

    public double getTotal() {
        return total;
    }

    public String getPreferredTotalText() {
        return preferredTotalText;
    }

    public ArrayList<String> getDetails() {
        return details;
    }
}
