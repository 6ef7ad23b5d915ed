/*
 * Top-level dashboard screen. On first creation it stacks five fragments into one container. If
 * the stats profile carries a decommission message, a non-cancelable dialog shows it. After
 * decommission, OK logs the user out; before it, OK clears the message, so a later onCreate with
 * the same profile skips the dialog. Each resume turns push on if it is off, and a back-press
 * leave logs out first. forwardToDashboard is how other screens return here.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incgenhosted.mobile.push.PushManager;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.LeaveReason;

/** Dashboard top level activity */
public class DashboardActivity extends BaseFragmentActivity {
  @Inject
  private LoginManager loginHelper;

  @Inject
  private PushManager pushManager;

  @Inject
  private StatsModule appState;

  /**
   * The constructor sets options menu, login requirement and the analytics state name before
   * onCreate runs.
   */
  public DashboardActivity() {
    enableOptionsMenu();
    requireLogin();
    getSavedState().putString("AnalyticsManager.stateName", "Dashboard");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dashboard_activity);
    getSupportActionBar().setTitle(R.string.app_name_title);

    // Fragments are added only on first creation; after recreation the fragment manager restores
    // them.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.container, new WelcomeFragment())
          .add(R.id.container, new DashboardFragment())
          .add(R.id.container, new VirtCardListFragment())
          .add(R.id.container, new AlertsDashboardFragment())
          .add(R.id.container, new DashboardBottomFragment())
          .commit();
    }

    // The message is checked on every onCreate, including recreation, so the dialog can appear
    // again until the message is cleared.
    if (!StringUtils.isBlank(appState.getProfile().getDecommMessage())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(appState.getProfile().getDecommMessage());
      builder.setCancelable(false);

      if (appState.getProfile().isPostDecom()) {

        builder.setPositiveButton(
            R.string.ok,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                loginHelper.performLogout(false, true, true);
              }
            });
      } else {
        builder.setPositiveButton(
            R.string.ok,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                appState.getProfile().setDecommMessage("");
                dialog.cancel();
              }
            });
      }

      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  /** Start activity intent. Ensures only one dashboard is in the back stack. Most of the time. */
  public static void forwardToDashboard(
      ActivityHost from, Intent forwardIntent, boolean keepIntentInBackStack) {
    // FLAG_ACTIVITY_CLEAR_TOP makes an existing dashboard in the task receive this intent, with
    // the activities above it closed, instead of opening a second one. The extra's key records
    // whether the forwarded intent should be kept or finished.
    Intent intent = new Intent(from.getApplicationContext(), DashboardActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(
        keepIntentInBackStack ? "forwardAndKeepIntent" : "forwardAndFinishIntent", forwardIntent);
    from.startActivity(intent);
    // A caller that is the task root and is not itself a dashboard is finished, so it does not
    // stay beneath the dashboard.
    if (from.isTaskRoot() && !(from instanceof DashboardActivity)) {
      from.finish();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // When clear-top delivers a new intent to the running dashboard, the scroll position returns
    // to the top.
    ScrollView scroller = (ScrollView) findViewById(R.id.scroller);
    scroller.scrollTo(0, 0);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Push is checked on every resume, so it is turned back on whenever it has been switched off.
    if (!pushManager.isEnabled()) {
      pushManager.enable(this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a result for request code 72 refreshes the push registration; other results are left to
    // the base class.
    if (requestCode == 72) {
      pushManager.refreshRegistration();
    }
  }

  @Override
  public final void leave(LeaveReason how) {
    // Only a back press logs out; every other leave reason goes straight to the base class.
    if (how == LeaveReason.LEAVE_BACK_PRESSED) {
      loginHelper.logout(true, false);
    }
    super.leave(how);
  }
}
