/*
 * Carries shared activity behaviour for an ActivityHost, which passes its lifecycle, options menu
 * and back-key calls through to this delegate. Between those calls it keeps a list of registered
 * DelegateFragments, a PageController used as a slide-out navigator, and an arguments Bundle that
 * is saved and restored with the instance state. The fragments are polled for refresh status to
 * drive the progress indicator and the refresh menu item. They are also asked before the activity
 * leaves by back key or home button. enableNavigator must be called before onCreate, because the
 * navigator is only created there and later calls use it whenever the flag is set.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.sylatix.incmobile.common.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A delegate that implements common activity behaviour for an {@link ActivityHost}.
 */
final class ActivityDelegate {
    /**
     * The activity of this delegate.
     */
    private final ActivityHost host;
    /**
     * Injected by Guice; receives resume, pause and stop notifications from the lifecycle methods
     * below.
     */
    @Inject
    private CompositeFragmentListener lifecycleListener;
    @Inject
    private InputMethodManager inputMethodManager;
    /**
     * Optional binding, so this stays null when none is configured; it is only used by onCreate
     * when enableNavigator was called first.
     */
    @Inject(optional = true)
    private PageControllerFactory navigatorFactory;

    /**
     * Created once in onCreate; every other use is guarded by hasNavigator.
     */
    private PageController navigator;
    /**
     * Set by setIntent and started only by restoreIntent while leaving as task root.
     */
    private Intent forwardIntent;

    /**
     * Replaced by the bundle saved under "BaseActivity$Arguments" when the activity is recreated,
     * so callers must re-read it after onCreate.
     */
    private Bundle arguments = new Bundle();
    private boolean hasRefreshMenu = false;
    private boolean hasNavigator = false;
    private boolean isResumed = false;
    /**
     * True only between a fresh onCreate and the first onResume, so the host intent is reported to
     * the listener exactly once.
     */
    private boolean isFirstStart = false;
    /**
     * Set when a forward intent is started; it suppresses the listener's resume and pause
     * callbacks until the next onPause clears it.
     */
    private boolean isForwarded = false;
    private boolean isRefreshing = false;
    /**
     * True only while leave(LEAVE_BACK_PRESSED) runs the host's back handling; it lets
     * onBackPressed fall through and lets restoreIntent act.
     */
    private boolean isLeaving = false;

    /**
     * Kept in registration order; duplicates are allowed and remove drops only the first match.
     */
    private List<DelegateFragment> fragments = new ArrayList<DelegateFragment>();

    public ActivityDelegate(ActivityHost host) {
        this.host = host;
    }

    /**
     * Applies the same logic as a typical Android {@link android.app.Activity#onCreate} method.
     */
    public final void onCreate(Bundle savedInstanceState) {
        // The action bar's up arrow is what delivers android.R.id.home to onOptionsItemSelected,
        // which opens the navigator.
        if (hasNavigator) {
            navigator = navigatorFactory.createController(host);
            host.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Forward intents are handled only on a fresh start, so recreating the activity after a
        // configuration change does not start the forward target again.
        if (savedInstanceState != null) {
            arguments = savedInstanceState.getBundle("BaseActivity$Arguments");
        } else {
            isFirstStart = true;
            handleForwardIntents(host.getIntent());
        }
    }

    /**
     * Applies the same logic as a typical Android {@link android.app.Activity#onNewIntent} method.
     */
    public final void onNewIntent(Intent newIntent) {
        handleForwardIntents(newIntent);
    }

    /**
     * "forwardAndKeepIntent" wins when both extras are present; only "forwardAndFinishIntent" also
     * finishes the current activity.
     */
    private void handleForwardIntents(Intent intent) {
        if (intent != null) {
            Intent forwardAndKeepIntent = intent.getParcelableExtra("forwardAndKeepIntent");
            if (forwardAndKeepIntent != null) {
                // forward and do not finish, just start the forward activity
                isForwarded = true;
                host.startActivity(forwardAndKeepIntent);
            } else {
                // check if it is forward-and-finish
                Intent forwardAndFinishIntent = intent.getParcelableExtra("forwardAndFinishIntent");
                if (forwardAndFinishIntent != null) {
                    // yes, finish the activity after starting the forward one
                    isForwarded = true;
                    host.startActivity(forwardAndFinishIntent);
                    host.finish();
                }
            }
        }
    }

    /**
     * Saves common activity data.
     */
    public final void onSaveInstanceState(Bundle outState) {
        // Must use the same key that onCreate reads back.
        outState.putBundle("BaseActivity$Arguments", arguments);
    }

    /**
     * Sets the host window to use a 32-bit RGBA pixel format.
     */
    public final void setTranslucentWindow() {
        host.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Starts the navigator and restores the refreshing progress indicator.
     */
    public final void onPostResume() {
        // The cached isRefreshing value is applied first, because updateProgress only touches the
        // indicator when the computed state differs from the cache.
        if (hasNavigator) {
            navigator.onStart();
        }
        if (host.getSupportActionBar() != null) {
            host.setSupportProgressBarIndeterminateVisibility(isRefreshing);
        }
        updateProgress();
    }


    /**
     * Notifies the lifecycle listener and marks the activity as resumed.
     */
    public final void onResume() {
        // The host intent is passed only on the first resume after a fresh create; later resumes
        // pass null.
        if (lifecycleListener != null && !isForwarded) {
            lifecycleListener.onHostResumed(host, isFirstStart ? host.getIntent() : null);
        }
        isFirstStart = false;

        // update resumed state
        isResumed = true;
    }

    /**
     * Marks the activity as paused, notifies the lifecycle listener and hides the keyboard.
     */
    public final void onPause() {
        isResumed = false;

        if (lifecycleListener != null && !isForwarded) {
            lifecycleListener.onHostPaused(host);
        }

        // hide keyboard
        hideKeyboard();
        // Cleared after the skipped pause, so only the resume/pause pair right after a forward
        // goes unreported.
        isForwarded = false;
    }

    /**
     * Notifies the lifecycle listener that the activity is stopped.
     */
    public final void onStop() {
        if (lifecycleListener != null) {
            lifecycleListener.onHostStopped();
        }
    }

    /**
     * Hides the host activity by setting its content visibility as invisible.
     */
    public final void hideContent() {
        View contentView = host.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks if the activity is currently in resumed state.
     *
     * @return True if the activity is resumed.
     */
    public final boolean isResumedState() {
        return isResumed;
    }

    /**
     * Enables navigators on the host activity.
     */
    public final void enableNavigator() {
        hasNavigator = true;
    }

    public final PageController getNavigator() {
        return navigator;
    }

    /**
     * Enables the refresh button on the host activity.
     *
     * @see #onCreateOptionsMenu(Menu)
     */
    public final void enableRefreshMenu() {
        hasRefreshMenu = true;
    }

    /**
     * Intent to be launched before exiting current activity.
     */
    public final void setIntent(Intent intent) {
        forwardIntent = intent;
    }

    /**
     * Update the refresh progress.
     */
    public final void updateProgress() {
        // Example: a fragment starts refreshing, so hasRunningRefresh turns true while the cache
        // is false; the indicator is shown and the menu is rebuilt, which hides the refresh item.
        if (host.getSupportActionBar() != null) {
            boolean currentRefreshing = hasRunningRefresh();
            if (isRefreshing != currentRefreshing) {
                isRefreshing = currentRefreshing;
                // update only if the state is changed
                host.setSupportProgressBarIndeterminateVisibility(currentRefreshing);
                // invalidate the options menu to keep up-to-date with host states
                host.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Returns true only when the refresh item was inflated; while any refresh-capable fragment is
     * still refreshing, the item is left out.
     */
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (hasRefreshMenu) {
            // no refresh menu if any other child fragment is still refreshing
            if (!hasRunningRefresh()) {
                host.getSupportMenuInflater().inflate(ResourceIds.MenuIds.refresh, menu);
                return true;
            }
        }
        return false;
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Home is always consumed. With a navigator, an open navigator is closed first; otherwise
        // resumed fragments may veto before the navigator is shown.
        if (itemId == android.R.id.home) {
            if (hasNavigator) {
                if (navigator.isBusy()) {
                    navigator.hide();
                } else {
                    if (canLeave(LeaveReason.LEAVE_TO_SLIDING_MENU)) {
                        leave(LeaveReason.LEAVE_TO_SLIDING_MENU);
                    }
                }
            }
            return true;
        } else if (itemId == ResourceIds.ViewIds.menu_item_refresh) {
            for (DelegateFragment fragment : fragments) {
                if (fragment.isResumed()) {
                    fragment.refresh();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only fragments that declare a refresh menu count, so a fragment loading without one never
     * blocks the refresh item.
     */
    private boolean hasRunningRefresh() {
        for (DelegateFragment fragment : fragments) {
            if (fragment.hasRefreshMenu() && fragment.isRefreshing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the back key. This would ask each of currently running fragments if the activity
     * could be closed.
     */
    public final boolean onBackPressed() {
        // When the host's onBackPressed calls back into this method during leave, isLeaving makes
        // it return false so the host's default back handling can run.
        if (!isLeaving) {
            if (hasNavigator) {
                if (navigator.isBusy()) {
                    navigator.hide();
                    return true;
                }
            }
            if (canLeave(LeaveReason.LEAVE_BACK_PRESSED)) {
                host.leave(LeaveReason.LEAVE_BACK_PRESSED);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves the activity.
     *
     * @param reason Reason for the leaving.
     */
    public final void leave(LeaveReason reason) {
        // LEAVE_TO_SLIDING_MENU needs the navigator, so it is only reached from paths guarded by
        // hasNavigator.
        if (reason == LeaveReason.LEAVE_BACK_PRESSED) {
            isLeaving = true;
            host.onBackPressed();
            isLeaving = false;
        } else if (reason == LeaveReason.LEAVE_TO_SLIDING_MENU) {
            hideKeyboard();
            navigator.show();
        }
    }

    /**
     * Starts the intent set by {@link #setIntent(Intent)} if the activity is leaving as the
     * task root.
     */
    public final void restoreIntent() {
        // This does anything only while called during the host's back handling inside leave, since
        // isLeaving is true only then.
        if (isLeaving && host.isTaskRoot() && forwardIntent != null) {
            host.startActivity(forwardIntent);
        }
    }

    /**
     * Determines if the activity can actually leave.
     * @param reason The reason to leave as stated in {@link LeaveReason}.
     * @return True if the activity can leave.
     */
    private boolean canLeave(LeaveReason reason) {
        // Stops at the first resumed fragment that refuses; with no fragments the activity may
        // always leave.
        for (DelegateFragment fragment : fragments) {
            if (fragment.isResumed() && !fragment.onLeaveRequest(reason)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides keyboard window of the current focused view.
     */
    public final void hideKeyboard() {
        // Does nothing when no view has focus; flags 0 requests an unconditional hide.
        if (host.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    host.getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * @return The saved arguments bundle.
     */
    public final Bundle getArgumentsBundle() {
        return arguments;
    }

    /**
     * Adds a fragment to this activity.
     */
    public final void addFragment(DelegateFragment listener) {
        // Fragments must remove themselves again, since the list holds them until removeFragment
        // is called.
        fragments.add(listener);
    }

    /**
     * Removes the fragment from this activity.
     */
    public final void removeFragment(DelegateFragment listener) {
        fragments.remove(listener);
    }
}
