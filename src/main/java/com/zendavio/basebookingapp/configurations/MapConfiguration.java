/*
 * Holds the map screen's switches for filters and the message of the day, how many elements to
 * frame, and how often the map data is reloaded.
 */
package com.zendavio.basebookingapp.configurations;

public class MapConfiguration {

    private boolean filterEnabled;
    private boolean filterByFuelLevelEnabled;
    private boolean filterByCategoriesEnabled;
    private boolean messageOfTheDayEnabled;
    private int mapOffersInExtract;
    /**
     * Minutes after the last reload before reloadCheck calls onTimedReload; the check runs only
     * every 30 seconds, so a reload can fire up to half a minute late.
     */
    private int reloadIntervalMinutes;

    public boolean getFilterEnabled() {
        return filterEnabled;
    }

    public boolean getFilterByFuelLevelEnabled() {
        return filterByFuelLevelEnabled;
    }

    public boolean getFilterByCategoriesEnabled() {
        return filterByCategoriesEnabled;
    }

    public boolean getMessageOfTheDayEnabled() {
        return messageOfTheDayEnabled;
    }

    /**
     * How many of the nearest elements the camera frames together with the user's position.
     */
    public int getMapOffersInExtract() {
        return mapOffersInExtract;
    }

    public int getReloadIntervalMinutes() {
        return reloadIntervalMinutes;
    }
}
