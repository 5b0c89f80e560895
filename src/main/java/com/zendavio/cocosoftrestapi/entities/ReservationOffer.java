/*
 * One offer the backend returns for a reservation request, with car, category, station, city,
 * period and price. The pair requestId and id identifies it when PostReservation books it.
 * checkResult maps each check to Ok, Warning or NotOk, and getCheckResultsForCheckResultType
 * inverts that map for one outcome.
 */
package com.zendavio.cocosoftrestapi.entities;

import com.zendavio.cocosoftrestapi.entities.c2_25.PriceInfo;
import com.zendavio.cocosoftrestapi.enums.CheckResult;
import com.zendavio.cocosoftrestapi.enums.CheckResultType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReservationOffer implements Serializable {

    private int id;
    private int requestId;
    private Item item;
    private Category category;
    private Location location;
    private City city;
    private boolean classbooked;
    private Date from;
    private Date until;
    private PriceInfo priceInfo;
    private HashMap<CheckResult, CheckResultType> checkResult;

    public int getId() {
        return id;
    }

    public int getRequestId() {
        return requestId;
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

    public City getCity() {
        return city;
    }

    public boolean isClassbooked() {
        return classbooked;
    }

    public Date getFrom() {
        return from;
    }

    public Date getUntil() {
        return until;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public HashMap<CheckResult, CheckResultType> getCheckResult() {
        return checkResult;
    }

    // in the enum's order, so the reasons always show in the same order
    public ArrayList<CheckResult> getCheckResultsForCheckResultType(CheckResultType checkResultType) {
        // A new list on each call; it is empty when no check has this outcome.
        ArrayList<CheckResult> checkResults = new ArrayList<>();
        // Walking the enum instead of the map gives a stable order: if two checks map to Warning,
        // both come back in their declaration order.
        for (CheckResult result : CheckResult.values()) {
            // A check missing from the map yields null, so it matches no type and is left out. A
            // null checkResult map throws NullPointerException here.
            if (checkResult.get(result) == checkResultType) {
                checkResults.add(result);
            }
        }
        return checkResults;
    }
}
