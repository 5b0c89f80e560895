package com.zendavio.cocosoftrestapi.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.zendavio.cocosoftrestapi.enums.MapElementType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A station (type Location) or a free-floating car (type Item) on the map. The id is the location
 * id or the item id, so elements are equal by type and id.
 */
public class MapElement implements ClusterItem, Serializable {

    private int id;
    private MapElementType type;
    private String name;
    private String description;
    private String address;
    private double latitude;
    private double longitude;
    private int cityId;
    private int numberOfAvailableItems;
    // the car; for a station its first free car, null when none
    private Item representativeItem;
    private Integer representativeCategoryId;
    // one category id per available car
    private ArrayList<Integer> categories;
    // whether each available car is electric, in the order of categories
    private ArrayList<Boolean> electric;
    private ImageMap imageMap;

    public int getId() {
        return id;
    }

    public MapElementType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public int getCityId() {
        return cityId;
    }

    public int getNumberOfAvailableItems() {
        return numberOfAvailableItems;
    }

    public Item getRepresentativeItem() {
        return representativeItem;
    }

    public Integer getRepresentativeCategoryId() {
        return representativeCategoryId;
    }

    public ArrayList<Integer> getCategories() {
        return categories;
    }

    public ArrayList<Boolean> getElectric() {
        return electric;
    }

    public boolean hasImageMap() {
        return imageMap != null;
    }

    public ImageMap getImageMap() {
        return imageMap;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapElement)) {
            return false;
        }
        MapElement other = (MapElement) o;
        return other.type == type && other.id == id;
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + id;
    }

    public static class ImageMap implements Serializable {

        private ArrayList<Image> location;
        private ArrayList<Image> item;

        public ArrayList<Image> getLocation() {
            return location;
        }

        public ArrayList<Image> getItem() {
            return item;
        }

        public String getLastLocationURL() {
            return location.get(location.size() - 1).getUrl();
        }

        public String getLastItemURL() {
            return item.get(item.size() - 1).getUrl();
        }
    }
}
