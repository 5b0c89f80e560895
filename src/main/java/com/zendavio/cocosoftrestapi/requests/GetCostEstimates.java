/*
 * Builds GET /costestimates with customer id, category ids, period and km as query parameters, and
 * parses a CostEstimateResult. With shouldCache set to false, Volley's response cache is off for
 * this request, so every call reaches the server.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.CostEstimateResult;
import com.zendavio.cocosoftrestapi.entities.Customer;

import java.util.Date;

/**
 * Prices per category (ids comma-separated) for the period and the distance in km.
 */
public abstract class GetCostEstimates extends AbstractRequest<CostEstimateResult> {

    public GetCostEstimates(Context context, Customer customer, String categoryIds, Date start, Date end, int km,
                            boolean shouldCache) {
        // The category ids are encoded as one value, so "3,7" goes out as 3%2C7.
        super(context, Method.GET, buildUrl("/costestimates", "customerId", customer.getId(),
                "categoryIds", categoryIds, "from", start, "until", end, "km", km), CostEstimateResult.class, null);
        setShouldCache(shouldCache);
    }
}
