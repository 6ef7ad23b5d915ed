/*
 * Shows one card's budget spent by placing a BudgetSpentFragment in the content area, behind login
 * and under a fixed title. The card id comes from the launch intent.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for the budget spent of a card. */
public class BudgetSpentActivity extends BaseFragmentActivity {

  /**
   * A cpnId of -1 shows the first card that supports budget controls.
   */
  public static Intent createIntent(Context context, long cpnId) {
    Intent intent = new Intent(context, BudgetSpentActivity.class);
    intent.putExtra("cpnId", cpnId);
    return intent;
  }

  /**
   * Set in the constructor, before any lifecycle callback runs.
   */
  public BudgetSpentActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.budget_spent_title);

    // Fragment is built only on first creation; recreation restores it.
    if (savedInstanceState == null) {
      // A missing extra reads as -1, the same value the createIntent javadoc gives for the first
      // card that supports budget controls.
      BudgetSpentFragment f = BudgetSpentFragment.newInstance(getIntent().getLongExtra("cpnId", -1));
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }
}
