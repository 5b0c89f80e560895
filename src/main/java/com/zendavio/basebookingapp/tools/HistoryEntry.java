/*
 * Records one history item: a map element id, a suggestion and when it was last used. It is passed
 * between Android components as a Parcelable. Equality, hashing and the parcel cover only the id
 * and the suggestion.
 */
package com.zendavio.basebookingapp.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavio.basebookingapp.tools.arcgis_api.ARCSuggestion;

import org.joda.time.DateTime;

public class HistoryEntry implements Parcelable {

    public Integer mapElementId;
    public ARCSuggestion arcSuggestion;
    /**
     * Not part of equals, hashCode or the parcel, so it is null on an entry rebuilt from a Parcel,
     * and two entries that differ only here are equal.
     */
    public DateTime lastUsed;

    @Override
    public String toString() {
        return "HistoryEntry{" +
                "mapElementId=" + mapElementId +
                ", arcSuggestion=" + arcSuggestion +
                ", lastUsed=" + lastUsed +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryEntry that = (HistoryEntry) o;

        if (mapElementId != null ? !mapElementId.equals(that.mapElementId) : that.mapElementId != null)
            return false;
        return arcSuggestion != null ? arcSuggestion.equals(that.arcSuggestion) : that.arcSuggestion == null;

    }

    @Override
    public int hashCode() {
        // Mixes only the two fields equals compares, so equal entries hash alike; id 5 with no
        // suggestion gives 31 * 5 + 0 = 155.
        int result = mapElementId != null ? mapElementId.hashCode() : 0;
        result = 31 * result + (arcSuggestion != null ? arcSuggestion.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below;
        // writeValue also carries a null id through.
        dest.writeValue(this.mapElementId);
        dest.writeParcelable(this.arcSuggestion, flags);
    }

    public HistoryEntry() {
    }

    protected HistoryEntry(Parcel in) {
        this.mapElementId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.arcSuggestion = in.readParcelable(ARCSuggestion.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild entries from a Parcel.
     */
    public static final Parcelable.Creator<HistoryEntry> CREATOR = new Parcelable.Creator<HistoryEntry>() {
        @Override
        public HistoryEntry createFromParcel(Parcel source) {
            return new HistoryEntry(source);
        }

        @Override
        public HistoryEntry[] newArray(int size) {
            return new HistoryEntry[size];
        }
    };
}
