/*
 * Opens the screen for creating a virtual card. createIntent stores rcnCpnId, and onCreate passes
 * it to CreateVirtualCardFragment, with -1 if the extra is absent. The fragment is added only on
 * first creation. The constructor requires login.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for creating a new virtual card. */
public class NewVirtCardActivity extends BaseFragmentActivity {

  public static Intent createIntent(Context context, long rcnCpnId) {
    Intent intent = new Intent(context, NewVirtCardActivity.class);
    intent.putExtra("rcnCpnId", rcnCpnId);
    return intent;
  }

  public NewVirtCardActivity() {
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.new_virtcard_title);

    if (savedInstanceState == null) {
      // create the fragment
      long rcnCpnId = getIntent().getLongExtra("rcnCpnId", -1);
      CreateVirtualCardFragment f = CreateVirtualCardFragment.newInstance(rcnCpnId);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }
}
