/*
 * Fetches the geofences of the given station ids. The TypeToken keeps the generic
 * ListResponse<GeoFence> type, so Gson builds GeoFence objects.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendavio.cocosoftrestapi.entities.GeoFence;
import com.zendavio.cocosoftrestapi.entities.ListResponse;

import java.util.List;

public abstract class GetGeoFences extends AbstractRequest<ListResponse<GeoFence>> {

    public GetGeoFences(Context context, List<Integer> locationIds) {
        // Joining [1, 2] gives "1,2", which is sent as 1%2C2; an empty list sends an empty
        // locationIds value.
        super(context, Method.GET, buildUrl("/geofences", "locationIds", TextUtils.join(",", locationIds)),
                new TypeToken<ListResponse<GeoFence>>() {}.getType(), null);
    }
}
