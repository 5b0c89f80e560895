// Stand-in for the Google Maps SDK's OnMapReadyCallback (Google Play services are not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
