/*
 * Wraps either a map element or a geocoder suggestion as one search-view suggestion that can be
 * ranked by recency and passed between Android components in a Parcel. getBody and the parcel code
 * treat the two sources side by side. One of the two is expected to be set.
 */
package com.zendavio.basebookingapp.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCSuggestion;
import com.zendavio.cocosoftrestapi.entities.MapElement;

import org.joda.time.DateTime;

/**
 * A search suggestion: a map element or a geocoder address. Places sort by lastUsed, most recent
 * first, places never used last.
 */
public class Place implements SearchSuggestion, Comparable<Place> {

    public MapElement mapElement;
    public ARCSuggestion suggestion;
    public boolean isHistoryEntry;
    public DateTime lastUsed;

    public Place() {
    }

    public Place(ARCSuggestion suggestion, boolean isHistoryEntry) {
        this.suggestion = suggestion;
        this.isHistoryEntry = isHistoryEntry;
    }

    public Place(MapElement mapElement, boolean isHistoryEntry) {
        this.mapElement = mapElement;
        this.isHistoryEntry = isHistoryEntry;
    }

    @Override
    public String getBody() {
        // Needs mapElement or suggestion to be non-null; with neither, reading suggestion.text
        // throws a NullPointerException.
        return mapElement != null ? mapElement.getName() : suggestion.text;
    }

    @Override
    public int compareTo(Place other) {
        if (lastUsed == null) {
            return other.lastUsed == null ? 0 : 1;
        }
        if (other.lastUsed == null) {
            return -1;
        }
        // The arguments are swapped so that the later lastUsed sorts first: a place used yesterday
        // comes before one used last week.
        return other.lastUsed.compareTo(lastUsed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in this order, and the Parcel constructor must read them back in the same
        // order, or values land in the wrong fields.
        dest.writeSerializable(this.mapElement);
        dest.writeParcelable(this.suggestion, flags);
        dest.writeByte(this.isHistoryEntry ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.lastUsed);
    }

    protected Place(Parcel in) {
        this.mapElement = (MapElement) in.readSerializable();
        // The ARCSuggestion class loader is passed so the Parcel can find the class when it
        // recreates the suggestion.
        this.suggestion = in.readParcelable(ARCSuggestion.class.getClassLoader());
        this.isHistoryEntry = in.readByte() != 0;
        this.lastUsed = (DateTime) in.readSerializable();
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
