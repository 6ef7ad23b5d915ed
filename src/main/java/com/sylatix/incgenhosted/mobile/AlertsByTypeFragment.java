/*
 * Shows alert statistics broken down by category, taking its data from the alert statistics cache
 * in the injected StatsModule. onCreate hands that cache to the base class, which then supplies
 * hasResult() and getResult(). Every row override reads the categories array from the result's
 * value. A row's name, icon, count and ratio all come from the SpendingCategory at that index. The
 * summary and value texts scale their counts by a 0 to 100 progress value.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CategorySpending;
import com.sylatix.incgenhosted.mobile.model.SpendingCategory;

public class AlertsByTypeFragment extends HistoryStatsFragment<CategorySpending> {

	@Inject
	private StatsModule session;

	@Override
	protected final Object getStatItem(int position) {
		return getStatAt(position);
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Points the base class at the session's alert statistics, which getResult() and
		// hasResult() then read from.
		setCache(session.getAlertStats());
		// getArguments() must be non-null here, so this fragment has to be created with an
		// arguments Bundle.
		getArguments().putString(
				"AnalyticsManager.stateName", "Recent Alerts (By Type)");
	}

	@Override
	protected final String getSummaryText(int progress) {
		String summaryText;
		// Both hasResult() and at least one category are required. Otherwise the generic "last days"
		// summary is shown.
		if (hasResult() && getItemCount() > 0) {
			int total = getResult() != null ? getResult()
					.getValue().getTotal() : 0;
			// The count grows with the animation's progress (0 to 100) up to the total.
			int totalAlerts = (total * progress) / 100;
			summaryText = getString(
					R.string.alert_stats_total, totalAlerts);
		} else {
			summaryText = getString(R.string.alerts_last_days);
		}
		return summaryText;
	}

	@Override
	protected final int getItemCount() {
		return getResult() != null ? getResult().getValue()
				.getCategories().length : 0;
	}

	/**
	 * There is no null or bounds check, so callers may only pass positions below getItemCount(),
	 * which is nonzero only when a result exists.
	 */
	private SpendingCategory getStatAt(int position) {
		return getResult().getValue().getCategories()[position];
	}

	@Override
	protected final String getCategoryName(int position) {
		return getStatAt(position).getCategoryName();
	}

	@Override
	protected final int getCategoryIconRes(int position) {
		return getStatAt(position).getIconResId();
	}

	@Override
	protected final String getValueText(int position, int total) {
		// Scales a category's count by the 0 to 100 total with integer division: a count of 40 at
		// 50 gives 2000 / 100 = 20.
		int value = (getStatAt(position).getTotalCategoryCount() * total) / 100;
		return Integer.toString(value);
	}

	@Override
	protected final float getCategoryRatio(int position) {
		// Gives the category's share of all alerts as a float, for example 15 of 60 gives 0.25.
		return ((float) getStatAt(position).getTotalCategoryCount())
				/ ((float) getResult().getValue().getTotal());
	}

	@Override
	protected final int getEmptyMessageId() {
		return R.string.no_alerts;
	}
}
