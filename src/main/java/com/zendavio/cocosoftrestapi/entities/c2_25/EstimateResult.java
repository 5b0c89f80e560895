/*
 * Prices from the estimate endpoints, one PriceInfo per category, with a linear lookup by category
 * id.
 */
package com.zendavio.cocosoftrestapi.entities.c2_25;

import java.io.Serializable;
import java.util.ArrayList;

public class EstimateResult implements Serializable {

    private ArrayList<PriceInfo> priceInfos;

    public ArrayList<PriceInfo> getPriceInfos() {
        return priceInfos;
    }

    public PriceInfo getPriceInfoForCategoryId(int categoryId) {
        // Returns the first match; if two entries share an id, the later one is never reached.
        for (PriceInfo priceInfo : priceInfos) {
            if (priceInfo.getCategoryId() == categoryId) {
                return priceInfo;
            }
        }
        // Null when no entry has this category id.
        return null;
    }
}
