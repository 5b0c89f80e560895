/*
 * Holds one geocoder suggestion so that it can travel in Parcels, for example inside a Place. Two
 * suggestions are equal when their text and magicKey are equal.
 */
package com.zendavio.basebookingapp.tools.arcgis_api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An address suggested by /suggest. The magicKey identifies it for /findAddressCandidates.
 */
public class ARCSuggestion implements Parcelable {

    public String text;
    public String magicKey;

    /**
     * Gson uses this no-argument constructor when it builds suggestions from the /suggest answer.
     */
    public ARCSuggestion() {
    }

    @Override
    public String toString() {
        return "ARCSuggestion{" +
                "text='" + text + '\'' +
                ", magicKey='" + magicKey + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ARCSuggestion that = (ARCSuggestion) o;

        // Null-safe on both fields: two suggestions with null text and equal keys are equal.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        return magicKey != null ? magicKey.equals(that.magicKey) : that.magicKey == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal suggestions get equal hashes,
        // e.g. as keys of a HashSet.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (magicKey != null ? magicKey.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must stay in the same order as the reads in the Parcel constructor.
        dest.writeString(this.text);
        dest.writeString(this.magicKey);
    }

    protected ARCSuggestion(Parcel in) {
        this.text = in.readString();
        this.magicKey = in.readString();
    }

    public static final Parcelable.Creator<ARCSuggestion> CREATOR = new Parcelable.Creator<ARCSuggestion>() {
        @Override
        public ARCSuggestion createFromParcel(Parcel source) {
            return new ARCSuggestion(source);
        }

        @Override
        public ARCSuggestion[] newArray(int size) {
            return new ARCSuggestion[size];
        }
    };
}
