package com.sylatix.incgenhosted.mobile.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Top-level container for category budgets.
 */
public class CategoryList extends BaseModel {
    private static final long serialVersionUID = -9036531120066674554L;

    @Expose
    @SerializedName("list")
    private List<CategoryBudget> categories;

    // Cache of budgets which are actually offered
    private transient List<CategoryBudget> visibleCategories;

    public BaseModel copy() {
        return deepCopy();
    }

    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Budgets are copied one by one so edits on the copy do not reach this list; null entries stay
     * null.
     */
    private CategoryList deepCopy() {
        CategoryList copy = (CategoryList) super.copy();

        if (categories != null) {
            copy.categories = new ArrayList<CategoryBudget>(categories.size());

            for (CategoryBudget cb : categories)
                copy.categories.add(cb == null ? null : cb.copyCategory());
        }

        // Don't copy cache.
        copy.visibleCategories = null;

        return copy;
    }

    /**
     * Returns list of budgets that are at least partially offered (or empty list if none).
     */
    private List<CategoryBudget> getVisibleCategories() {
        if (visibleCategories == null) {
            if (categories == null) {
                visibleCategories = Collections.emptyList();
            } else {
                visibleCategories = new ArrayList<CategoryBudget>(categories.size());

                for (CategoryBudget e : categories)
                    if (e.isAnyOffered())
                        visibleCategories.add(e);
            }
        }

        return visibleCategories;
    }

    /**
     * Get list of all category names, ignoring time period. "TotalSpending" comes first.
     */
    public final List<String> getCategoryNames() {
        List<String> list = new ArrayList<String>();

        for (CategoryBudget e : getVisibleCategories())
            if (!list.contains(e.getCategoryName()))
                if ("TotalSpending".equals(e.getCategoryName()))
                    list.add(0, e.getCategoryName());
                else
                    list.add(e.getCategoryName());

        return list;
    }

    /**
     * Get ALL budgets (any time period) for the given category name, or empty if none.
     */
    public final List<CategoryBudget> getCategoriesByName(String name) {
        List<CategoryBudget> list = new ArrayList<CategoryBudget>();

        for (CategoryBudget e : getVisibleCategories())
            if (TextUtils.equals(name, e.getCategoryName()))
                list.add(e);

        return list;
    }

    /**
     * Get list of all DISTINCT time periods that are used with at least one category.
     * No guaranteed order.
     */
    public final EnumSet<Period> getTimePeriods() {
        EnumSet<Period> set = EnumSet.noneOf(Period.class);

        for (CategoryBudget e : getVisibleCategories())
            set.add(e.getPeriodType());

        return set;
    }

    /**
     * Get budgets for the given time period, with "TotalSpending" first.
     */
    public final List<CategoryBudget> getCategoriesByPeriod(Period timePeriod) {
        List<CategoryBudget> list = new ArrayList<CategoryBudget>();

        for (CategoryBudget e : getVisibleCategories()) {
            if (timePeriod == e.getPeriodType()) {
                if ("TotalSpending".equals(e.getCategoryName()))
                    list.add(0, e);
                else
                    list.add(e);
            }
        }

        return list;
    }

    /**
     * Returns true if any of the given categories are active, else false if all are inactive.
     */
    public static boolean anyActive(List<CategoryBudget> categories) {
        for (CategoryBudget e : categories)
            if (e.isActive())
                return true;

        return false;
    }

    /**
     * Gets first matching category from a list, or null if the category could not be found.
     */
    public static CategoryBudget findFirstByPeriod(List<CategoryBudget> categories, Period period) {
        for (CategoryBudget c : categories)
            if (c.getPeriodType() == period)
                return c;

        return null;
    }
}
