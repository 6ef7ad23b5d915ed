/*
 * Turns a purchase category string into a small drawable resource id. It does this with one nested
 * conditional chain that tests the name against a fixed set of exact category names. Transaction
 * and CategorySpend both call it with misc allowed, so they always get some icon back.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.sylatix.incgenhosted.mobile.AppResources;

/**
 * Maps purchase categories to their small icon resources
 */
public final class CategoryIcons {

    /**
     * Matching is exact and case sensitive, so "dining" falls through to the end of the chain.
     * Null and "TotalSpending" give the total icon. An unmatched name gives the misc icon when
     * allowMisc is true and -1 otherwise, so a caller passing false must check for -1 before using
     * the result as a resource.
     */
    public static int categoryIcon(final String category, final boolean allowMisc) {
        return (category == null || "TotalSpending".equals(category)) ? AppResources.DrawableRes.ic_small_cat_total :
                "Apparel".equals(category) ? AppResources.DrawableRes.ic_small_cat_apparel :
                        "Automotive".equals(category) ? AppResources.DrawableRes.ic_small_cat_automotive :
                                "Dining".equals(category) ? AppResources.DrawableRes.ic_small_cat_dining :
                                        "Entertainment".equals(category) ? AppResources.DrawableRes.ic_small_cat_entertainment :
                                                "Groceries".equals(category) ? AppResources.DrawableRes.ic_small_cat_groceries :
                                                        "Housewares".equals(category) ? AppResources.DrawableRes.ic_small_cat_housewares :
                                                                "OfficeSupplies".equals(category) ? AppResources.DrawableRes.ic_small_cat_office_supplies :
                                                                        "Transportation".equals(category) ? AppResources.DrawableRes.ic_small_cat_transportation :
                                                                                "Travel".equals(category) ? AppResources.DrawableRes.ic_small_cat_travel :
                                                                                        "Utilities".equals(category) ? AppResources.DrawableRes.ic_small_cat_utilities :
                                                                                                "Miscellaneous".equals(category) ? AppResources.DrawableRes.ic_small_cat_misc :
                                                                                                        allowMisc ? AppResources.DrawableRes.ic_small_cat_misc : -1;
    }
}
