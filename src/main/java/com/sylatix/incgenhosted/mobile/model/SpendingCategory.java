/*
 * Holds one spending category read by Gson, with its count, a category code and a translated name,
 * and maps the code to a small drawable resource id for display.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incgenhosted.mobile.AppResources;

import java.io.Serializable;

public class SpendingCategory implements Serializable
{
    private static final long serialVersionUID = 26843465960571630L;

    /**
     * Stays 0 when the JSON omits it; CategorySpending sums and sorts on this value.
     */
    @SerializedName(value = "totalCategoryCount")
    @Expose
    private int totalCategoryCount;

    /**
     * The raw code that getIconResId matches on; getCategoryName returns the translated name
     * instead.
     */
    @SerializedName(value = "alertCategory")
    @Expose
    private String alertCategory;

    @SerializedName(value = "categoryNameTranslated")
    @Expose
    private String categoryNameTranslated;

    public final int getTotalCategoryCount()
    {
        return totalCategoryCount;
    }

    public final String getCategoryName()
    {
        return categoryNameTranslated;
    }

    /**
     * Tests the fixed codes in order and case-sensitively, so "atm" does not match "ATM". Both
     * "InternationalPurchase" and "INTERNATIONAL_PURCHASE" give the same icon. Any other code,
     * null included, is passed to CategoryIcons.categoryIcon with false. A result of -1 from that
     * call falls back to the generic other-alert icon.
     */
    public final int getIconResId()
    {
        int iconResId;

        if ("LargePurchase".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_large_purchase;
        } else if ("InternetOrPhonePurchase".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_internet_phone;
        } else if ("ATM".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_atm;
        } else if ("PWCB".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_cashback;
        } else if ("POS".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_pos;
        } else if ("ECOM".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_ecom;
        } else if ("MOTO".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_moto;
        } else if ("PAYPASS".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_paypass;
        } else if ("InternationalPurchase".equals(alertCategory) || "INTERNATIONAL_PURCHASE".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_international_purchase;
        } else if ("TimeOfDayPurchase".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_time_of_day;
        } else if ("TotalSpending".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_cat_total;
        } else if ("TOTAL_SPENDING_LIMIT".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_control_vcn_limit;
        } else if ("INVALID_CARD_USAGE".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_invalid_usage_alert;
        } else if ("SPENDING_CATEGORY".equals(alertCategory)) {
            iconResId = AppResources.DrawableRes.ic_small_cat_misc;
        } else {
            iconResId = CategoryIcons.categoryIcon(alertCategory, false);
            if (iconResId == -1)
                iconResId = AppResources.DrawableRes.ic_small_other_alert;
        }

        return iconResId;
    }
}
