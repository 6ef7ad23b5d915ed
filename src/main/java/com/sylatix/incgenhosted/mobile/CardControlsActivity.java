/*
 * Edits a card's controls by placing a CardControlsFragment in the content area, behind login. The
 * fragment receives the intent's cpnId, optional start page and optional start budget category.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for editing the controls of a card. */
public class CardControlsActivity extends BaseFragmentActivity {

  public static Intent createIntent(Context context, long cpnId) {
    // Both string extras are still written, with null values, so getStringExtra returns null for
    // them in onCreate.
    return createIntent(context, cpnId, null, null);
  }

  /**
   * startPage is null or "PURCHASE" / "BUDGET"; startBudgetCategory may be null.
   */
  public static Intent createIntent(Context context, long cpnId, String startPage, String startBudgetCategory) {
    Intent intent = new Intent(context, CardControlsActivity.class);
    intent.putExtra("cpnId", cpnId);
    intent.putExtra("startPage", startPage);
    intent.putExtra("startBudgetCategory", startBudgetCategory);
    return intent;
  }

  public CardControlsActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.card_controls_title);

    // Fragment is built only on first creation; recreation restores it.
    if (savedInstanceState == null) {
      // cpnId falls back to -1 if the extra is missing; the string extras are null when not given.
      CardControlsFragment f = CardControlsFragment.newInstance(getIntent().getLongExtra("cpnId", -1),
          getIntent().getStringExtra("startPage"), getIntent().getStringExtra("startBudgetCategory"));
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }
}
