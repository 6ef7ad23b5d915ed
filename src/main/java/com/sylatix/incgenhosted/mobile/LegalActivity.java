/*
 * Shows AcceptLegalFragment in the content area. Unlike the card screens, it sets no login
 * requirement or options menu in a constructor.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for accepting the terms and the privacy policy after login. */
public class LegalActivity extends BaseFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Fragment is built only on first creation; recreation restores it.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, new AcceptLegalFragment()).commit();
    }
  }
}
