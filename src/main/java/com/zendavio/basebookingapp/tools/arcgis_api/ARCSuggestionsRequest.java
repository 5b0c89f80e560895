/*
 * Builds the /suggest GET URL from the search text, asking for at most five suggestions and
 * optionally adding a location and a search distance. It passes the URL to ARCRequest, which
 * parses the answer into ARCSuggestionsResult.
 */
package com.zendavio.basebookingapp.tools.arcgis_api;

import android.net.Uri;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

/**
 * Asks the geocoder's /suggest for addresses containing the text, nearest to the location
 * (within radiusMetres) first when one is given.
 */
public abstract class ARCSuggestionsRequest extends ARCRequest<ARCSuggestionsResult> {

    /**
     * Sent as maxSuggestions on every request, whichever constructor is used.
     */
    private static final int MAX_SUGGESTIONS = 5;

    public ARCSuggestionsRequest(String text, LatLng location, int radiusMetres, Response.ErrorListener errorListener) {
        // The location goes out as longitude,latitude, and radiusMetres is sent unchanged as
        // distance.
        super(buildUrl(text).buildUpon()
                .appendQueryParameter("location", location.longitude + "," + location.latitude)
                .appendQueryParameter("distance", String.valueOf(radiusMetres))
                .build().toString(), ARCSuggestionsResult.class, errorListener);
    }

    public ARCSuggestionsRequest(String text, Response.ErrorListener errorListener) {
        super(buildUrl(text).toString(), ARCSuggestionsResult.class, errorListener);
    }

    private static Uri buildUrl(String text) {
        // appendQueryParameter percent-encodes the raw text, so a space or & in it stays part of
        // the value.
        return Uri.parse(getBaseUrl() + "/suggest").buildUpon()
                .appendQueryParameter("f", "json")
                .appendQueryParameter("text", text)
                .appendQueryParameter("maxSuggestions", String.valueOf(MAX_SUGGESTIONS))
                .build();
    }
}
