/*
 * Shows one card's purchases in two action-bar tabs: history and category statistics. Both
 * FragmentTabListeners build their fragments from the same cpnId and realCardId taken from the
 * intent. The selected tab index is saved in onSaveInstanceState and used on recreation to choose
 * which tab addTab selects. Unlike the single-fragment screens, the tabs are set up on every
 * onCreate.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.FragmentTabListener;

/** Activity for Purchases */
public class PurchasesActivity extends BaseFragmentActivity {

  public static Intent createIntent(Context ctx, long cpnId, long realCardId) {
    Intent intent = new Intent(ctx, PurchasesActivity.class);
    intent.putExtra("cpnId", cpnId);
    intent.putExtra("realCardId", realCardId);
    return intent;
  }

  public PurchasesActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    // Both ids default to -1 when the extra is absent and are passed unchanged to both tabs.
    long cpnId = getIntent().getLongExtra("cpnId", -1);
    long realCardId = getIntent().getLongExtra("realCardId", -1);

    // Index 0 is history and 1 is stats. For example, a saved 1 adds history unselected and stats
    // selected.
    int selectedTab = 0;
    if (savedInstanceState != null) {
      selectedTab = savedInstanceState.getInt("selectedTab", 0);
    }

    ActionBar.Tab historyTab =
        actionBar
            .newTab()
            .setText(R.string.history_tab)
            .setIcon(R.drawable.ic_tab_history)
            .setTabListener(
                new FragmentTabListener<PurchaseHistoryFragment>(
                    this,
                    "HISTORY",
                    R.string.purchases_title,
                    PurchaseHistoryFragment.class,
                    PurchaseHistoryFragment.createArguments(cpnId, realCardId)));
    // Tabs are added in index order, so history is 0 and stats is 1, matching the navigation index
    // saved below.
    actionBar.addTab(historyTab, selectedTab == 0);

    ActionBar.Tab statsTab =
        actionBar
            .newTab()
            .setText(R.string.purchases_visualisation_tab)
            .setIcon(R.drawable.ic_tab_visualisation)
            .setTabListener(
                new FragmentTabListener<PurchaseCategoryFragment>(
                    this,
                    "STATS",
                    R.string.purchases_title,
                    PurchaseCategoryFragment.class,
                    PurchaseCategoryFragment.createArguments(cpnId, realCardId)));

    actionBar.addTab(statsTab, selectedTab == 1);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The action bar's selected navigation index is the tab position, which onCreate reads back as
    // selectedTab.
    outState.putInt("selectedTab", getSupportActionBar().getSelectedNavigationIndex());
  }
}
