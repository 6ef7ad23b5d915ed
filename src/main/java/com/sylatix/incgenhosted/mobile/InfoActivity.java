/*
 * Shows four information links: terms and privacy from the user profile, and FAQ and contact from
 * app config. Each one opens WebActivity with the link's text as the title and a fixed analytics
 * state name. bindLink hides any link whose URL is null or empty, so an empty privacy URL removes
 * that row while the others still show.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Activity for information links. */
public class InfoActivity extends BaseFragmentActivity {

  @Inject
  private AppConfig appConfig;

  @Inject
  private StatsModule appState;

  public static Intent createIntent(Context ctx) {
    return new Intent(ctx, InfoActivity.class);
  }

  public InfoActivity() {
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.info_activity);
    getSupportActionBar().setTitle(R.string.info_title);
    getSavedState().putString("AnalyticsManager.stateName", "Information");

    // Load links
    bindLink(
        R.id.tc_link, appState.getProfile().getUserProfile().getTncUrl(), "Terms & Conditions");

    bindLink(R.id.privacy_link, appState.getProfile().getUserProfile().getPrivacyUrl(),
        "Privacy Policy");

    bindLink(R.id.faq_link, appConfig.getFaqUrl(), "FAQ");

    bindLink(R.id.contact_us_link, appConfig.getContactUrl(), "Contact Us");
  }

  /**
   * The title is read from the TextView when it is clicked, so it follows the layout's label text.
   * The URL and analytics name are captured when the link is bound.
   */
  private void bindLink(int id, final String url, final String analyticsStateName) {
    final TextView textView = (TextView) findViewById(id);

    if (TextUtils.isEmpty(url)) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
      textView.setOnClickListener(
          new View.OnClickListener() {

            public void onClick(View v) {
              startActivity(
                  WebActivity.createIntent(
                      getApplicationContext(),
                      textView.getText().toString(),
                      url,
                      analyticsStateName));
            }
          });
    }
  }
}
