package com.sylatix.incgenhosted.mobile.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incgenhosted.mobile.R;

/**
 * Industry/domestic budget specification.
 */
public class CategoryBudget extends ValueLimit {
    private static final long serialVersionUID = 7008776051133147710L;

    @Expose
    @SerializedName("timePeriod")
    private String timePeriod;

    /**
     * May be null for "Total Spend" budget.
     */
    @Expose
    @SerializedName("categoryName")
    private String categoryName;

    /**
     * Locale-specific display name.
     */
    @Expose
    @SerializedName("categoryNameTranslated")
    private String translatedCategoryName;

    @Expose
    @SerializedName("spendingVsLimit")
    private AlertLimits spendingVsLimit;

    /**
     * Not exposed; filled from timePeriod on the first getPeriodType() call and reused afterwards.
     * Shallow copies carry the cached value along.
     */
    private Period periodType;

    /**
     * Shallow copy, so the copy shares spendingVsLimit with this budget.
     */
    public BaseModel copy() {
        return super.copyLimit();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.copyLimit();
    }

    public final Period getPeriodType() {
        if (periodType == null)
            periodType = Period.fromCode(timePeriod);

        return periodType;
    }

    /**
     * Never returns null. Returns the literal string "TotalSpending" if no category name is set.
     */
    public final String getCategoryName() {
        // Null categoryName is how the total budget is identified; CategoryList sorts on this
        // literal.
        return categoryName != null ? categoryName : "TotalSpending";
    }

    /**
     * Display name: the translated category name, or the localized total budget label
     * if no category name is set.
     */
    public final String getDisplayName(Context context) {
        // Returns null when categoryName is set but translatedCategoryName is not.
        return categoryName != null ? translatedCategoryName : context.getString(R.string.total_budget);
    }

    public final AlertLimits getSpendingVsLimit() {
        return spendingVsLimit;
    }

    public final CategoryBudget copyCategory() {
        return (CategoryBudget) super.copyLimit();
    }
}
