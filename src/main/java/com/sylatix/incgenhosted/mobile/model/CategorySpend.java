/*
 * Spending total for one purchase category, mapped by Gson and Serializable so it can travel
 * inside a cached SpendSummary. The display name comes from the JSON field categoryNameTranslated,
 * and the icon is derived from purchaseType.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Models spending in one purchase category
 */
public class CategorySpend implements Serializable {

    private static final long serialVersionUID = -6383809835799084833L;
    @Expose
    @SerializedName("totalSpent")
    private BigDecimal totalSpent;

    @Expose
    @SerializedName("totalCount")
    private int totalCount;

    @Expose
    @SerializedName("purchaseType")
    private String purchaseType;

    @Expose
    @SerializedName("categoryNameTranslated")
    private String categoryName;

    public final BigDecimal getTotalSpent() {
        return totalSpent;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    /**
     * Goes through Transaction.getCategoryIcon with misc allowed, so a null type gives the total
     * icon and an unknown type the misc icon, never -1.
     */
    public final int getCategoryIcon() {
        return Transaction.getCategoryIcon(purchaseType);
    }

}
