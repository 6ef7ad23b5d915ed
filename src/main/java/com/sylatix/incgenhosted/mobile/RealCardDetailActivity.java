/*
 * Opens the detail screen for one real card. createIntent stores cpnId, and onCreate passes it to
 * CardDetailsFragment, with -1 if the extra is absent. The fragment is added only on first
 * creation. The constructor requires login and enables the options menu.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for showing a card detail. */
public class RealCardDetailActivity extends BaseFragmentActivity {

  public static Intent createIntent(Context context, long cpnId) {
    Intent intent = new Intent(context, RealCardDetailActivity.class);
    intent.putExtra("cpnId", cpnId);
    return intent;
  }

  public RealCardDetailActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.realcard_detail_title);

    if (savedInstanceState == null) {
      // create the fragment
      CardDetailsFragment f =
          CardDetailsFragment.newInstance(getIntent().getLongExtra("cpnId", -1));
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }
}
