// Stand-in for the Google Maps SDK's CameraUpdateFactory (Google Play services are not available here): builds camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /**
     * Centre of the bounds, with the largest zoom at which the bounds fit into width x height pixels
     * less the padding on each side (256 px world at zoom 0, zoom kept within 2..21).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double boundsWidth = GoogleMap.worldX(bounds.northeast.longitude, 0) - GoogleMap.worldX(bounds.southwest.longitude, 0);
        double boundsHeight = GoogleMap.worldY(bounds.southwest.latitude, 0) - GoogleMap.worldY(bounds.northeast.latitude, 0);
        double zoom = Math.min(log2((width - 2 * padding) / boundsWidth), log2((height - 2 * padding) / boundsHeight));
        return new CameraUpdate(bounds.getCenter(), (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
