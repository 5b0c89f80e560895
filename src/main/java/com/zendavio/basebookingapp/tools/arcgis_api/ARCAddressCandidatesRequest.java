/*
 * Builds the GET URL for the geocoder's find-candidates call from a suggestion's text and
 * magicKey, and can add a location. It hands the URL and the result type to ARCRequest, which
 * parses the JSON answer. The class is abstract, so a subclass supplies the Volley response
 * delivery.
 */
package com.zendavio.basebookingapp.tools.arcgis_api;

import android.net.Uri;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

/**
 * Asks the geocoder's /findAddressCandidates for the places of a suggestion, nearest to the
 * location first when one is given.
 */
public abstract class ARCAddressCandidatesRequest extends ARCRequest<ARCAddressCandidatesResult> {

    public ARCAddressCandidatesRequest(ARCSuggestion suggestion, Response.ErrorListener errorListener) {
        super(buildUrl(suggestion).toString(), ARCAddressCandidatesResult.class, errorListener);
    }

    public ARCAddressCandidatesRequest(ARCSuggestion suggestion, LatLng location, Response.ErrorListener errorListener) {
        // The location parameter is written longitude first and then latitude, matching the
        // geocoder's x,y order.
        super(buildUrl(suggestion).buildUpon()
                .appendQueryParameter("location", location.longitude + "," + location.latitude)
                .build().toString(), ARCAddressCandidatesResult.class, errorListener);
    }

    /**
     * The base URL must be set before any request is built; a null base URL makes the string start
     * with "null".
     */
    private static Uri buildUrl(ARCSuggestion suggestion) {
        return Uri.parse(getBaseUrl() + "/findAddressCandidates").buildUpon()
                .appendQueryParameter("f", "json")
                .appendQueryParameter("SingleLine", suggestion.text)
                .appendQueryParameter("magicKey", suggestion.magicKey)
                .appendQueryParameter("outFields", "*")
                .build();
    }
}
