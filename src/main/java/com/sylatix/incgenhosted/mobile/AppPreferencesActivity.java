/*
 * A preference screen that switches push notifications through PushManager and hosts the shared
 * sliding menu. As an ActivityHost it reports resume, pause and stop to the injected
 * CompositeFragmentListener, sending the launch intent only on the first resume after a fresh
 * create. A click on the push checkbox never changes it directly. The change listener starts an
 * enable or an unregister behind a progress dialog, and PushListener sets the box and dismisses
 * the dialog when the result arrives. progress holds at most one dialog at a time.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockPreferenceActivity;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.push.PushManager;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.CompositeFragmentListener;
import com.sylatix.incmobile.common.widget.DelegateFragment;
import com.sylatix.incmobile.common.widget.LeaveReason;
import com.sylatix.incmobile.common.widget.PageController;
import com.sylatix.incmobile.common.widget.PageControllerFactory;

/**
 * Settings: push notifications on or off and the idle logout timeout. Reports its lifecycle to the
 * listeners' hub as the other screens do, so login, idle logout and analytics see it.
 */
public class AppPreferencesActivity extends RoboSherlockPreferenceActivity implements ActivityHost {

  @Inject
  private PushManager pushManager;

  @Inject
  private CompositeFragmentListener lifecycleListener;

  @Inject
  private PageControllerFactory navigatorFactory;

  /** The sliding menu, as on the other signed-in screens. */
  private PageController navigator;

  /**
   * A fresh, empty Bundle per instance that getSavedState hands out. Nothing here writes it or
   * ties it to onSaveInstanceState, so its contents do not survive recreation.
   */
  private final Bundle savedState = new Bundle();
  /**
   * True only when the activity was created without saved state; onResume clears it after the
   * first resume.
   */
  private boolean isFirstStart;
  private CheckBoxPreference pushPreference;
  private ProgressDialog progress;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.prefs_title);
    navigator = navigatorFactory.createController(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    addPreferencesFromResource(R.xml.preferences);
    isFirstStart = savedInstanceState == null;

    pushPreference = (CheckBoxPreference) findPreference("push_enabled");
    pushPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The box changes only when PushManager reports success; it stores the value itself.
        if (Boolean.TRUE.equals(newValue)) {
          showProgress(R.string.prefs_push_enabling);
          // If tryEnable returns false the dialog is dismissed at once; otherwise it stays up
          // until PushListener hears back.
          if (!pushManager.tryEnable(AppPreferencesActivity.this, new PushListener(true))) {
            hideProgress();
          }
        } else {
          showProgress(R.string.prefs_push_disabling);
          // unregister returns nothing, so here only PushListener dismisses the dialog.
          pushManager.unregister(new PushListener(false));
        }
        // Returning false tells the preference framework not to apply or persist newValue, leaving
        // the box as it was for now.
        return false;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Later resumes, after a pause, send null, so the hub sees the launch intent once per fresh
    // creation.
    lifecycleListener.onHostResumed(this, isFirstStart ? getIntent() : null);
    isFirstStart = false;
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // Started once the resume has fully finished, and matched by navigator.onStop in onStop.
    navigator.onStart();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the action-bar home item toggles the menu; every other item goes to the default
    // handling.
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    // A busy navigator is hidden and an idle one is shown, so the same button opens and closes it.
    if (navigator.isBusy()) {
      navigator.hide();
    } else {
      navigator.show();
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back closes a busy navigator first and leaves the screen only when it is idle.
    if (navigator.isBusy()) {
      navigator.hide();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    lifecycleListener.onHostPaused(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    navigator.onStop();
    lifecycleListener.onHostStopped();
  }

  @Override
  protected void onDestroy() {
    // The dialog is dismissed before the window goes away, so it does not outlive the activity.
    hideProgress();
    super.onDestroy();
  }

  private void showProgress(int messageId) {
    // Any dialog still showing is dismissed first, so its reference is never lost and only one is
    // ever visible.
    hideProgress();
    // Indeterminate and not cancelable, so the user cannot close it; only hideProgress ends it.
    progress = ProgressDialog.show(this, null, getString(messageId), true, false);
  }

  private void hideProgress() {
    if (progress != null) {
      progress.dismiss();
      progress = null;
    }
  }

  @Override
  public void addListener(DelegateFragment listener) {
    // no fragments on this screen
  }

  @Override
  public Bundle getSavedState() {
    return savedState;
  }

  @Override
  public void setTitleText(CharSequence title) {
    setTitle(title);
  }

  @Override
  public void leave(LeaveReason reason) {
    // Only a back-press reason acts, and it goes through onBackPressed so an open menu is closed
    // instead of leaving. Other reasons are ignored.
    if (reason == LeaveReason.LEAVE_BACK_PRESSED) {
      onBackPressed();
    }
  }

  /**
   * Hides the settings while the login screen is brought up over them.
   */
  @Override
  public void hideContent() {
    View contentView = findViewById(android.R.id.content);
    if (contentView != null) {
      contentView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public Context getLayoutContext() {
    return this;
  }

  /** Ends the progress and shows the push setting's new state, or the error. */
  private final class PushListener implements LoadListener<Void> {
    /**
     * The state to show on success: true for an enable request, false for an unregister.
     */
    private final boolean enabled;

    PushListener(boolean enabled) {
      this.enabled = enabled;
    }

    @Override
    public void onSuccess(Void body, Timestamp timestamp) {
      hideProgress();
      // This is the only place the box's checked state changes in response to a click.
      pushPreference.setChecked(enabled);
    }

    @Override
    public void onError(MessageException exception) {
      hideProgress();
      // The box keeps its old state, because the change listener returned false.
      new AlertDialog.Builder(AppPreferencesActivity.this)
          .setMessage(exception.getLocalizedMessage())
          .setPositiveButton(R.string.ok, null)
          .show();
    }

    @Override
    public void onStale(Void body, Timestamp timestamp) {
      // not sent by PushManager
    }
  }
}
