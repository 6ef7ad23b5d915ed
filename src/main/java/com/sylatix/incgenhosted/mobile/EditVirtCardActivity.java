/*
 * Opens the virtual-card editor for one card. createIntent stores cpnId and realCardId, and
 * onCreate passes them to EditVirtualCardFragment, with -1 for a missing extra. The fragment is
 * added only on first creation, because a restored fragment manager recreates it. The constructor
 * requires login.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for editing a virtual card. */
public class EditVirtCardActivity extends BaseFragmentActivity {

  public static Intent createIntent(Context context, long cpnId, long realCardId) {
    Intent intent = new Intent(context, EditVirtCardActivity.class);
    intent.putExtra("cpnId", cpnId);
    intent.putExtra("realCardId", realCardId);
    return intent;
  }

  public EditVirtCardActivity() {
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.edit_virtcard_title);

    if (savedInstanceState == null) {
      // create the fragment
      long cpnId = getIntent().getLongExtra("cpnId", -1);
      long realCardId = getIntent().getLongExtra("realCardId", -1);
      EditVirtualCardFragment f = EditVirtualCardFragment.newInstance(cpnId, realCardId);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }
}
