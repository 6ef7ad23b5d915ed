package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for showing the details of a virtual card. */
public class VirtCardDetailActivity extends BaseFragmentActivity {

  /**
   * isNewCard is stored under "isNewCard", and onCreate reads it from that key, defaulting to
   * false.
   */
  public static Intent createIntent(
      Context context, long cpnId, long realCardId, boolean isNewCard) {
    Intent intent = new Intent(context, VirtCardDetailActivity.class);
    intent.putExtra("cpnId", cpnId);
    intent.putExtra("realCardId", realCardId);
    intent.putExtra("isNewCard", isNewCard);
    return intent;
  }

  public VirtCardDetailActivity() {
    enableOptionsMenu();
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.virtcard_detail_title);

    // Fragment is built only on first creation; recreation restores it.
    if (savedInstanceState == null) {
      // create the fragment
      VirtCardDetailFragment f =
          VirtCardDetailFragment.newInstance(
              getIntent().getLongExtra("cpnId", -1),
              getIntent().getLongExtra("realCardId", -1),
              getIntent().getBooleanExtra("isNewCard", false));
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }
}
