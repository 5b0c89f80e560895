package com.zendavio.basebookingapp.tools;

import com.zendavio.cocosoftrestapi.entities.Item;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.enums.MapElementType;

import java.io.Serializable;
import java.util.HashSet;

/**
 * What the user filters the map by: a fuel level range, electric and combustion cars, and hidden categories.
 */
public class MapFilter implements Serializable {

    private int minFuelLevel = 0;
    private int maxFuelLevel = 100;
    private boolean showCombustors = true;
    private boolean showEVs = true;
    private HashSet<Integer> hiddenCategories = new HashSet<>();

    /**
     * A car counts when its category is shown, its drive is shown and its known fuel level is in the range; a
     * station counts its available cars whose categories and drives are shown.
     */
    public int getNumberOfAvailableItems(MapElement mapElement) {
        if (mapElement.getType() == MapElementType.Item) {
            Item item = mapElement.getRepresentativeItem();
            boolean driveShown = item.getElectric() ? showEVs : showCombustors;
            boolean fuelLevelShown = item.getFuelLevel() == null
                    || (item.getFuelLevel() >= minFuelLevel && item.getFuelLevel() <= maxFuelLevel);
            return !hiddenCategories.contains(item.getCategoryId()) && driveShown && fuelLevelShown ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; i < mapElement.getCategories().size(); i++) {
            if (!hiddenCategories.contains(mapElement.getCategories().get(i))
                    && (mapElement.getElectric().get(i) ? showEVs : showCombustors)) {
                count++;
            }
        }
        return count;
    }

    public boolean isVisible(MapElement mapElement) {
        return getNumberOfAvailableItems(mapElement) > 0;
    }

    public int getMinFuelLevel() {
        return minFuelLevel;
    }

    public void setMinFuelLevel(int minFuelLevel) {
        this.minFuelLevel = minFuelLevel;
    }

    public int getMaxFuelLevel() {
        return maxFuelLevel;
    }

    public void setMaxFuelLevel(int maxFuelLevel) {
        this.maxFuelLevel = maxFuelLevel;
    }

    public boolean isShowCombustors() {
        return showCombustors;
    }

    public void setShowCombustors(boolean showCombustors) {
        this.showCombustors = showCombustors;
    }

    public boolean isShowEVs() {
        return showEVs;
    }

    public void setShowEVs(boolean showEVs) {
        this.showEVs = showEVs;
    }

    public HashSet<Integer> getHiddenCategories() {
        return hiddenCategories;
    }
}
