/*
 * Lists cards in two action-bar tabs: real cards, and virtual cards built by
 * PagedVirtCardListFragment. createIntent chooses the tab a fresh start opens and an optional real
 * card filter, which only the virtual tab receives. The selected index is saved in
 * onSaveInstanceState and overrides the intent's choice on recreation, so the tabs must be added
 * in index order.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.FragmentTabListener;

/** Activity for the real and virtual card lists */
public class CardsActivity extends BaseFragmentActivity {

  /**
   * showRealCards picks the tab a fresh start opens; realCardId filters the virtual cards tab, -1
   * for all cards.
   */
  public static Intent createIntent(Context ctx, boolean showRealCards, long realCardId) {
    Intent intent = new Intent(ctx, CardsActivity.class);
    intent.putExtra("showRealCards", showRealCards);
    intent.putExtra("realCardId", realCardId);
    return intent;
  }

  public CardsActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    // Passed straight to PagedVirtCardListFragment.newArguments; the real cards tab gets an empty
    // Bundle and is never filtered.
    long realCardId = getIntent().getLongExtra("realCardId", -1);

    // Index 0 is real cards and 1 is virtual cards, matching the order the tabs are added.
    int selectedTab = getIntent().getBooleanExtra("showRealCards", true) ? 0 : 1;
    if (savedInstanceState != null) {
      // The intent's choice is the fallback when the key is absent. For example, showRealCards
      // false gives 1, but if the user switches to tab 0 and the screen is recreated, the saved 0
      // wins.
      selectedTab = savedInstanceState.getInt("selectedTab", selectedTab);
    }

    ActionBar.Tab realCardsTab =
        actionBar
            .newTab()
            .setText(R.string.realcards_tab)
            .setIcon(R.drawable.ic_tab_realcard)
            .setTabListener(
                new FragmentTabListener<CardListFragment>(
                    this,
                    "REALCARDS",
                    R.string.realcards_title,
                    CardListFragment.class,
                    new Bundle()));
    // Exactly one of the two addTab calls selects its tab, since selectedTab is 0 or 1 here.
    actionBar.addTab(realCardsTab, selectedTab == 0);

    ActionBar.Tab virtCardsTab =
        actionBar
            .newTab()
            .setText(R.string.virtcards_tab)
            .setIcon(R.drawable.ic_tab_virtcard)
            .setTabListener(
                new FragmentTabListener<PagedVirtCardListFragment>(
                    this,
                    "VIRTCARDS",
                    R.string.virtcards_title,
                    PagedVirtCardListFragment.class,
                    PagedVirtCardListFragment.newArguments(realCardId)));
    actionBar.addTab(virtCardsTab, selectedTab == 1);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the current tab index for onCreate to restore.
    outState.putInt("selectedTab", getSupportActionBar().getSelectedNavigationIndex());
  }
}
