/*
 * Sits between the support fragment activity and an ActivityDelegate. Each lifecycle callback runs
 * the base implementation first and then forwards to the delegate, which is built with this
 * activity and gets its members injected in onCreate before its own onCreate runs. Fragments
 * register through addListener and ask the activity for dialogs. Each kind of dialog is kept under
 * its own fragment tag, and a request that matches the dialog already shown is dropped. Dialog
 * transactions use commitAllowingStateLoss, so they can be issued after state has been saved. A
 * user's dismissal of the progress dialog is routed through onDismissed to the fragment whose id
 * the dialog carries.
 */
package com.sylatix.incmobile.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.sylatix.incmobile.common.resources.ResourceIds;

import roboguice.RoboGuice;

/**
 * Base of the app's activities: hands the common behaviour (forward intents, refresh menu,
 * navigator, leave handling, lifecycle fan-out) to an {@link ActivityDelegate} and shows the
 * message, confirmation and progress dialogs its fragments ask for.
 */
public abstract class BaseFragmentActivity extends RoboSherlockFragmentActivity
        implements ActivityHost, ProgressDialogFragment.DismissListener {

    /**
     * One tag per kind of dialog, so findDialog finds and compares at most one dialog of each
     * kind.
     */
    private static final String MESSAGE_TAG = "BaseActivity$Message";
    private static final String CONFIRM_TAG = "BaseActivity$Confirm";
    private static final String PROGRESS_TAG = "BaseActivity$Progress";

    /**
     * Exists from construction, so subclass constructors can already set flags and extras.
     */
    private final ActivityDelegate delegate = new ActivityDelegate(this);

    /**
     * This flag is read in onCreate, so requireLogin must be called before that check, e.g. from a
     * subclass constructor.
     */
    private boolean loginRequired = false;

    /**
     * Marks a page that needs a logged-in user; such pages get the sliding menu.
     */
    protected final void requireLogin() {
        loginRequired = true;
        delegate.enableNavigator();
    }

    /**
     * Shows the refresh menu.
     */
    protected final void enableOptionsMenu() {
        delegate.enableRefreshMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of the base onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // Members are injected before the delegate's onCreate runs, so they are already set when
        // it uses them.
        RoboGuice.getInjector(this).injectMembers(delegate);
        delegate.onCreate(savedInstanceState);
        if (loginRequired) {
            // Leaving a gated page as the task's root goes back to the app's start, the login, by
            // its component alone: the launcher's MAIN/LAUNCHER would make it a launcher start.
            delegate.setIntent(new Intent().setComponent(
                    getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        delegate.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The navigator exists only on pages that enabled it, hence the null check; it stops
        // before the delegate does.
        if (delegate.getNavigator() != null) {
            delegate.getNavigator().onStop();
        }
        delegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delegate adds its items first, and the base call's result decides whether the menu
        // is shown.
        delegate.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate gets the first chance; the base handler runs only for items the delegate
        // did not consume.
        return delegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the delegate does not consume back, its restoreIntent runs before the default back
        // handling.
        if (!delegate.onBackPressed()) {
            delegate.restoreIntent();
            super.onBackPressed();
        }
    }

    @Override
    public void leave(LeaveReason reason) {
        delegate.leave(reason);
    }

    @Override
    public final Bundle getSavedState() {
        return delegate.getArgumentsBundle();
    }

    @Override
    public final void addListener(DelegateFragment listener) {
        delegate.addFragment(listener);
    }

    public final void removeListener(DelegateFragment listener) {
        delegate.removeFragment(listener);
    }

    @Override
    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    /**
     * Hides the content while the login screen is brought up over this gated page.
     */
    @Override
    public void hideContent() {
        delegate.hideContent();
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final Context getLayoutContext() {
        return this;
    }

    /**
     * Updates the refresh spinner and the options menu to the fragments' refreshing state.
     */
    public final void updateRefreshState() {
        delegate.updateProgress();
    }

    /**
     * Hides the keyboard before a dialog comes up.
     */
    public final void prepareForDialog() {
        delegate.hideKeyboard();
    }

    public final void showMessage(CharSequence message) {
        showError(message, false);
    }

    /**
     * Shows a message with an OK button, finishing the activity afterwards if asked.
     */
    public final void showError(CharSequence message, boolean finishOnComplete) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(message, finishOnComplete);
        Fragment shown = findDialog(MESSAGE_TAG);
        // e.g. the same message asked for twice in a row is shown once, while a different text
        // adds a second dialog under the same tag.
        if (!(shown instanceof ConfirmDialogFragment) || !((ConfirmDialogFragment) shown).isSameContent(dialog)) {
            getSupportFragmentManager().beginTransaction().add(dialog, MESSAGE_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Asks to confirm; the answer goes to the target, a ConfirmDeclineDialogFragment.ConfirmDialogListener.
     */
    public final void showConfirmation(String content, Fragment target) {
        ConfirmDeclineDialogFragment dialog = ConfirmDeclineDialogFragment.newInstance(content,
                ResourceIds.StringIds.confirm_ok, ResourceIds.StringIds.confirm_decline, target);
        Fragment shown = findDialog(CONFIRM_TAG);
        // A confirmation whose id and text match the one already shown is not added again.
        if (!(shown instanceof ConfirmDeclineDialogFragment) || !((ConfirmDeclineDialogFragment) shown).isSameDialog(dialog)) {
            getSupportFragmentManager().beginTransaction().add(dialog, CONFIRM_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Shows or hides the blocking progress dialog of the fragment with the given id. Only a
     * dismissal by the user reaches that fragment's DismissListener.
     */
    public final void showProgress(boolean show, CharSequence message, boolean cancelable, int ownerFragmentId) {
        ProgressDialogFragment shown = (ProgressDialogFragment) findDialog(PROGRESS_TAG);
        // With show false the dialog stays null, so the code below only dismisses the current one.
        ProgressDialogFragment dialog = show ? ProgressDialogFragment.newInstance(message, cancelable, ownerFragmentId) : null;
        // Asking again for the identical dialog keeps the one on screen instead of closing it and
        // reopening it.
        if (shown != null && dialog != null && shown.isSameDialog(dialog)) {
            return;
        }
        if (shown != null) {
            // The dismiss listener is cleared first so that this dismissal by code is not reported
            // to the owner; getDialog is null until the dialog has been created.
            if (shown.getDialog() != null) {
                shown.getDialog().setOnDismissListener(null);
            }
            shown.dismissAllowingStateLoss();
        }
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().add(dialog, PROGRESS_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismissed(int ownerFragId) {
        // The owner is looked up by id when the dismissal happens; if it is gone or is not a
        // DismissListener, no one is told.
        Fragment owner = getSupportFragmentManager().findFragmentById(ownerFragId);
        if (owner instanceof ProgressDialogFragment.DismissListener) {
            ((ProgressDialogFragment.DismissListener) owner).onDismissed(ownerFragId);
        }
    }

    private Fragment findDialog(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        // Pending commits are run first so that a dialog added moments ago is found, which the
        // duplicate checks rely on; a dialog that is being removed counts as absent.
        manager.executePendingTransactions();
        Fragment dialog = manager.findFragmentByTag(tag);
        return dialog != null && !dialog.isRemoving() ? dialog : null;
    }
}
