/*
 * Lists spending per category from the purchase stats cache and supplies the row text, icons and
 * bar ratios to the HistoryStatsFragment base. onCreate sets the cache and the currency format,
 * and every other method depends on both being set. Both the summary amount and each row amount
 * are scaled by a percentage threshold supplied by the base class. Each row reads one entry of the
 * categories array in the current result.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CategorySpend;
import com.sylatix.incgenhosted.mobile.model.SpendSummary;
import com.sylatix.incmobile.common.util.CurrencyFormats;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Displays purchases by category.
 */
public class PurchaseCategoryFragment extends HistoryStatsFragment<SpendSummary> {

    /**
     * Provides the purchase stats cache and the profile whose currency sets the amount format.
     */
    @Inject
    private StatsModule service;

    private NumberFormat amountFormat;

    @Override
    protected final Object getStatItem(int position) {
        return getCategory(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().putString("AnalyticsManager.stateName", "Recent Purchases (By Category)");

        // The cache must be set in onCreate, before the base class loads anything, because every
        // result read here comes from it.
        setCache(service.getPurchaseStatsController());

        // The format is built once from the profile's currency, so it stays fixed for the life of
        // the fragment.
        amountFormat = CurrencyFormats.getCurrencyFormat(service.getProfile().getCurrency());
    }

    @Override
    protected final String getSummaryText(int threshold) {
        String summaryText;
        // The total is shown only when a result exists and it has at least one category. Otherwise
        // the generic last-days text is shown.
        if(hasResult() && getItemCount() > 0) {
            BigDecimal totalSpent = getResult() != null ?
                    getResult().getValue().getTotalSpent()
                        : BigDecimal.ZERO;

            // The threshold is a percentage of the total.
            BigDecimal visibleSpent = totalSpent.multiply(new BigDecimal(threshold).scaleByPowerOfTen(-2));
            // For example, a threshold of 50 turns a total of 200.00 into 200.00 × 0.50 = 100.00
            // before formatting.
            String rawAmount = amountFormat.format(visibleSpent);

            summaryText = getString(R.string.purchase_stats_total, rawAmount);
        } else {
            summaryText = getString(R.string.purchases_last_days);
        }

        return summaryText;
    }

    @Override
    protected final int getItemCount() {
        // With no result, the count is 0. That also keeps getCategory from being called with a
        // null result.
        return getResult() != null ?
                getResult().getValue().getCategories().length
                    : 0;
    }

    private CategorySpend getCategory(int position) {
        // The position must lie within the categories array, since no bounds check is made here.
        return getResult().getValue().getCategories()[position];
    }

    @Override
    protected final String getCategoryName(int position) {
        return getCategory(position).getCategoryName();
    }

    @Override
    protected final int getCategoryIconRes(int position) {
        return getCategory(position).getCategoryIcon();
    }

    @Override
    protected final String getValueText(int position, int threshold) {
        // This uses the same percentage scaling as the summary. A threshold of 100 shows the full
        // category amount.
        BigDecimal visibleSpent = getCategory(position).
                getTotalSpent().
                multiply(new BigDecimal(threshold).scaleByPowerOfTen(-2));

        return amountFormat.format(visibleSpent);
    }

    @Override
    protected final float getCategoryRatio(int position) {
        // For example, a category at 30 out of 120 positive spend gives 0.25. When positive spend
        // is zero or below, the ratio is 0 rather than a division by zero.
        return getResult().getValue().getPositiveSpent().signum() > 0 ?
                getCategory(position).getTotalSpent().floatValue() /
                getResult().getValue().getPositiveSpent().floatValue() :
                0.0f;
    }

    @Override
    protected final int getEmptyMessageId() {
        return R.string.no_purchases;
    }

}
