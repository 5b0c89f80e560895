package com.zendavio.basebookingapp.configurations;

import java.util.ArrayList;

public class ReservationConfiguration {

    private int defaultStandardBookingLengthMinutes;
    private int[] possibleExtensionValues;

    public int getDefaultStandardBookingLengthMinutes() {
        return defaultStandardBookingLengthMinutes;
    }

    /**
     * The configured shifts in minutes that fit the provider's unit, e.g. 15, 30, 60 with a 15 minute unit.
     * A new list each call, so callers may change it.
     */
    public ArrayList<Integer> getPossibleExtensionValuesAsList(int minutesPerUnit) {
        ArrayList<Integer> values = new ArrayList<>();
        for (int value : possibleExtensionValues) {
            if (value % minutesPerUnit == 0) {
                values.add(value);
            }
        }
        return values;
    }
}
