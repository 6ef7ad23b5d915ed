package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.Alert;
import com.sylatix.incgenhosted.mobile.widget.EmptyAwareAdapter;
import com.sylatix.incmobile.common.paging.PagedSource;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/**
 * A fragment that shows a list of new alerts.
 */
public final class AlertsDashboardFragment extends EmptyAwareAdapter<Alert> {

	private TextView titleText;
	private Button moreButton;
	private AlertRowBuilder adapter;

	@Inject
	private StatsModule session;

	public AlertsDashboardFragment() {
		// Without this, the host never calls onCreateOptionsMenu and the alert count header never
		// appears.
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedState) {
		// The row builder gets the application context, not the activity, as its context argument.
		adapter = new AlertRowBuilder(this, getActivity()
				.getApplicationContext(), inflater, getSelectedIds(),
				session, session.getProfile());
		return inflater.inflate(R.layout.dashboard_list_fragment, parent,
				false);
	}

	@Override
	public final void onViewCreated(@SuppressWarnings("hiding") View view,
			Bundle savedState) {
		super.onViewCreated(view, savedState);

		// lookup view references that will be updated later.
		titleText = (TextView) view.findViewById(R.id.title_text);
		moreButton = (Button) view.findViewById(R.id.more_button);

		// hook up the "more" button.
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// launch the alerts history activity.
				Context context = getActivity().getApplicationContext();
				// This uses the same -1L, -1L arguments as the options-menu alert item, so both
				// entry points open the same history view.
				Intent intent = AlertsActivity.createIntent(context,
						-1L, -1L);
				startActivity(intent);
			}
		});
	}

	@Override
	public final void onDestroyView() {
		titleText = null;
		moreButton = null;
		adapter = null;
		super.onDestroyView();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// The menu is inflated on every call. refreshViews invalidates it, so this runs again and
		// picks up the current alert count.
		menuInflater.inflate(R.menu.alerts, menu);

		// wire up the view associated with this menu item to respond to taps
		// and to have the appearance that we want.
		MenuItem item = menu.findItem(R.id.menu_item_alerts);
		View view = item.getActionView();
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// launch the alerts history activity.
				Context context = getActivity().getApplicationContext();
				Intent intent = AlertsActivity.createIntent(context,
						-1L, -1L);
				startActivity(intent);
			}
		});

		// populate the view that displays a special icon based on whether there
		// are active alerts
		// on the current account.
		ImageView imageView = (ImageView) view
				.findViewById(R.id.menu_item_alerts_image);
		TextView textView = (TextView) view
				.findViewById(R.id.menu_item_alerts_text);
		int alertCount = session.getProfile().getUnreadAlertCount();
		// A count of zero or less shows the plain icon and clears the text. Any positive count is
		// shown as digits, for example "3".
		if (alertCount > 0) {
			imageView.setImageResource(R.drawable.ic_menu_alert_unread);
			textView.setText(Integer.toString(alertCount));
		} else {
			imageView.setImageResource(R.drawable.ic_menu_alert);
			textView.setText("");
		}
	}

	@Override
	protected final PagedSource<Alert> createDataSource() {
		return session.getAlerts().createPager();
	}

	@Override
	protected final View getItemView(int position, View convertView,
			ViewGroup parent) {
		Alert alert = getDataSource().getItem(position);
		return adapter.bindRow(convertView, parent, alert);
	}

	@Override
	protected final int getEmptyMessageId() {
		return R.string.no_alerts;
	}

	@Override
	protected final void refreshViews() {
		super.refreshViews();

		// update components with the new alert count.
		int alertCount = session.getProfile().getUnreadAlertCount();
		titleText.setText(getString(
				R.string.alerts_dashboard_title, alertCount));

		// a heavy handed approach to update the alerts header that includes any
		// new alert count.
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		// This cast requires the host activity to be a BaseFragmentActivity, or it throws
		// ClassCastException. Invalidating the menu makes onCreateOptionsMenu rerun with the new
		// count.
		activity.supportInvalidateOptionsMenu();
	}
}
