/*
 * Cost estimates for several categories; Tools.getPriceText looks one up by category id.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class CostEstimateResult implements Serializable {

    private ArrayList<CostEstimate> estimates;

    public ArrayList<CostEstimate> getEstimates() {
        return estimates;
    }

    /**
     * Linear search that returns the first estimate with a matching id, or null; the estimates
     * list must be non-null.
     */
    public CostEstimate getEstimateForCategoryId(int categoryId) {
        for (CostEstimate estimate : estimates) {
            if (estimate.getCategoryId() == categoryId) {
                return estimate;
            }
        }
        return null;
    }
}
