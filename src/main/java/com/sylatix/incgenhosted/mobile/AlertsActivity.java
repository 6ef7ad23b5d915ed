/*
 * Shows alerts in two action-bar tabs: a history list and a by-type view. Each tab's fragment is
 * created by a FragmentTabListener. onCreate reads cpnId, realCardId and locateId from the
 * launching intent, defaulting each to -1, and passes them into the fragment arguments; only the
 * history tab receives locateId. The selected tab index is saved in onSaveInstanceState and read
 * back in onCreate, so the tabs must be added in index order.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.FragmentTabListener;

/** Activity for Alerts */
public class AlertsActivity extends BaseFragmentActivity {

  /**
   * Passing -1 for both ids gives the all-cards view that the notification variant below relies
   * on.
   */
  public static Intent createIntent(Context ctx, long cpnId, long realCardId) {
    Intent intent = new Intent(ctx, AlertsActivity.class);
    intent.putExtra("cpnId", cpnId);
    intent.putExtra("realCardId", realCardId);
    return intent;
  }

  /**
   * Opens the alerts of all cards and locates the given alert (from a notification).
   */
  public static Intent createIntent(Context ctx, long alertId) {
    // The extra key is written with exactly this spelling, so any reader of it must use the
    // identical string.
    Intent intent = createIntent(ctx, -1L, -1L);
    intent.putExtra("locateId", alertId);
    intent.putExtra("lauchedExternally", true);
    return intent;
  }

  /**
   * Runs before any lifecycle callback, so both base-class settings are in place by the time
   * onCreate is reached.
   */
  public AlertsActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    // An absent extra reads as -1, the same value the notification intent sets explicitly for both
    // ids.
    long cpnId = getIntent().getLongExtra("cpnId", -1);
    long realCardId = getIntent().getLongExtra("realCardId", -1);
    long locateId = getIntent().getLongExtra("locateId", -1);

    // Index 0 is history and 1 is by type, matching the order the tabs are added.
    int selectedTab = 0;
    // The saved index wins on recreation; a fresh start always opens history. For example, a saved
    // 1 makes the stats tab the selected one when it is added.
    if (savedInstanceState != null) {
      selectedTab = savedInstanceState.getInt("selectedTab", 0);
    }

    ActionBar.Tab historyTab =
        actionBar
            .newTab()
            .setText(R.string.history_tab)
            .setIcon(R.drawable.ic_tab_history)
            .setTabListener(
                new FragmentTabListener<AlertsHistoryFragment>(
                    this,
                    "HISTORY",
                    R.string.alerts_title,
                    AlertsHistoryFragment.class,
                    AlertsHistoryFragment.newArguments(cpnId, realCardId, locateId)));
    actionBar.addTab(historyTab, selectedTab == 0);

    ActionBar.Tab statsTab =
        actionBar
            .newTab()
            .setText(R.string.alerts_visualisation_tab)
            .setIcon(R.drawable.ic_tab_visualisation)
            .setTabListener(
                new FragmentTabListener<AlertsByTypeFragment>(
                    this,
                    "STATS",
                    R.string.alerts_title,
                    AlertsByTypeFragment.class,
                    AlertsByTypeFragment.createArguments(cpnId, realCardId)));
    actionBar.addTab(statsTab, selectedTab == 1);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same key that onCreate reads back.
    outState.putInt("selectedTab", getSupportActionBar().getSelectedNavigationIndex());
  }
}
