package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.model.Alert;
import com.sylatix.incgenhosted.mobile.widget.SelectedCardController;
import com.sylatix.incmobile.common.cache.DataListFragment;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.paging.PagedSource;

/**
 * Paged alert history, optionally filtered to one CPN. It can also scroll to and select a single
 * alert once the data has loaded.
 */
public class AlertsHistoryFragment extends DataListFragment<Alert> {

	// an argument used to indicate which CPN to filter on. -1 when we want to
	// show alerts for all CPNs.
	private static final String FILTER_BY_CPN_ID = "filterByCpnId";
	
	// an argument holding the ID of the real card being viewed.
	private static final String REAL_CARD_ID = "realCardId";

	// an argument used to indicate which alert to locate after the fragment
	// starts up.
	private static final String LOCATE_ALERT_ID = "locateId";

	/**
	 * Creates a <code>Bundle</code> that can be passed in to this fragment when
	 * constructing it. It controls the contents of the list displayed by this
	 * fragment.
	 * 
	 * @param cpnId
	 *            the ID of the CPN to filter on, or -1 for all CPNs.
	 * @param realCardId
	 * 			  the ID of the RealCard being used
	 * @param locateAlertId
	 *            the ID of the alert to automatically locate and show details
	 *            for, or -1 to do nothing.
	 * @return A <code>Bundle</code> with the initial settings of this
	 *         fragment's results filter.
	 */
	public static Bundle newArguments(long cpnId, long realCardId, long locateAlertId) {
		Bundle bundle = new Bundle();
		bundle.putLong(FILTER_BY_CPN_ID, cpnId);
		bundle.putLong(REAL_CARD_ID, realCardId);
		bundle.putLong(LOCATE_ALERT_ID, locateAlertId);
		return bundle;
	}

	private long getFilterCpnId() {
		// No default is given, so a Bundle without this key yields 0, not -1.
		return getArguments().getLong(FILTER_BY_CPN_ID);
	}

	@Inject
	private StatsModule session;
	private AlertRowBuilder adapter;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		getArguments().putString(
				"AnalyticsManager.stateName", "Recent Alerts (History)");

		// add a filter to the local list of alerts.
		addHook(new SelectedCardController(this, getFilterCpnId(), session));
	}

	@Override
	protected final PagedSource<Alert> createDataSource(Bundle state) {
		final CompositeKey searchKey;
		if (getFilterCpnId() != -1L) {
			// The flag is true only when the filtered CPN id equals the stored real card id. For
			// example, cpnId 42 with realCardId 42 gives true, and with realCardId 7 gives false.
			StatsRequest req = new StatsRequest(getFilterCpnId(), getFilterCpnId() == getArguments().getLong(REAL_CARD_ID));
			searchKey = new CompositeKey(req);
		} else {
			// default request parameters.
			searchKey = new CompositeKey();
		}
		return session.getAlerts().createPagedList(searchKey, state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		adapter = new AlertRowBuilder(this, getActivity()
				.getApplicationContext(), inflater, getSelectedIds(),
				session, session.getProfile());
		View view = inflater.inflate(R.layout.history_list_fragment, container,
				false);

		// lookup view references.
		TextView summaryText = (TextView) view.findViewById(R.id.summary_text);
		summaryText.setText(R.string.alerts_last_days);

		return view;
	}

	@Override
	public void onDestroyView() {
		adapter = null;
		super.onDestroyView();
	}

	@Override
	protected final void updateViews() {
		super.updateViews();

		// scroll to the alert we've been asked to locate.
		if (getDataSource().getLoadState().equals(LoadState.AVAILABLE_STATE)) {
			long alertId = getArguments().getLong(LOCATE_ALERT_ID,
					-1L);
			if (alertId != -1L) {
				// search through the alerts to find the one we're looking for.
				DataListFragment<Alert>.ContentAdapter dataAdapter = getDataAdapter();
				int count = dataAdapter.getCount();
				Alert alert = null;
				int position = -1;
				for (int i = 0; i < count; ++i) {
					Alert cur = (Alert) dataAdapter.getItem(i);
					// Null entries are skipped. The first alert with a matching id wins.
					if (cur != null && cur.getAlertId() == alertId) {
						position = i;
						alert = cur;
						break;
					}
				}

				// scroll to the specified position.
				if (position != -1) {
					// expand the selected alert if necessary.
					if (!alert.isViewed()) {
						// Details are requested only for alerts not yet viewed.
						AlertRowBuilder.requestDetails(alert, this, session);
					}
					// The row is selected by alert id but scrolled to by list position. Both come
					// from the same match above.
					getSelectedIds().select(alert.getAlertId());
					getListView().setSelection(position);
				}

				// reset so navigating onto this activity doesn't cause it to
				// jump again.
				getArguments().putLong(LOCATE_ALERT_ID, -1L);
			}
		}
	}

	@Override
	protected final View getItemView(int position, View convertView,
			ViewGroup parent) {
		Alert alert = getDataSource().getItem(position);
		return adapter.bindRow(convertView, parent, alert);
	}

	@Override
	protected final View createFooterView(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(
				R.layout.more_row, parent, false);
	}

	@Override
	protected final int getEmptyTextRes() {
		return R.string.no_alerts;
	}
}
