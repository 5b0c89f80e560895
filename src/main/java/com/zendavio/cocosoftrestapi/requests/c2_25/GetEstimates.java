/*
 * Sends the same query as GetCostEstimates, but to /estimates and with distance in place of km.
 * The answer is an EstimateResult whose PriceInfo entries getPriceInfoForCategoryId can search.
 */
package com.zendavio.cocosoftrestapi.requests.c2_25;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.Customer;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;
import com.zendavio.cocosoftrestapi.requests.AbstractRequest;

import java.util.Date;

/**
 * Prices per category (ids comma-separated) for the period and the distance in metres.
 */
public abstract class GetEstimates extends AbstractRequest<EstimateResult> {

    public GetEstimates(Context context, Customer customer, String categoryIds, Date start, Date end, int distance,
                        boolean shouldCache) {
        super(context, Method.GET, buildUrl("/estimates", "customerId", customer.getId(),
                "categoryIds", categoryIds, "from", start, "until", end, "distance", distance), EstimateResult.class, null);
        // With false, Volley's cache is off and each call reaches the server; with true, a cached
        // answer is reused while its cache headers allow.
        setShouldCache(shouldCache);
    }
}
