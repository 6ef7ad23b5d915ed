/*
 * Exposes to ActivityDelegate the subset of activity, action bar and navigation calls it needs, so
 * the delegate never depends on a concrete activity class. Most methods mirror standard Activity
 * or ActionBarSherlock methods of the same signature. leave and onBackPressed let the delegate
 * route back-key handling through the host. getSavedState, hideContent and the context getters let
 * the delegate reach host state it does not hold itself.
 */
package com.sylatix.incmobile.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuInflater;

/**
 * The interface for {@link ActivityDelegate} to use its host {@link android.app.Activity}.
 */
public interface ActivityHost {

    void startActivity(Intent intent);

    void setSupportProgressBarIndeterminateVisibility(boolean visible);

    Intent getIntent();

    View findViewById(int id);

    void addListener(DelegateFragment listener);

    void supportInvalidateOptionsMenu();

    MenuInflater getSupportMenuInflater();

    Bundle getSavedState();

    void onBackPressed();

    boolean isTaskRoot();

    void setTitleText(CharSequence title);

    ActionBar getSupportActionBar();

    /**
     * ActivityDelegate.onBackPressed calls this after its fragments agreed to leave.
     */
    void leave(LeaveReason reason);

    String getString(int resId, Object... format);

    Window getWindow();

    /**
     * Gets the {@link View} which is holding the focus of the {@link android.app.Activity}.
     * 
     * @return <code>null</code> if no {@link View} is holding focus.
     */
    View getCurrentFocus();

    void finish();

    Context getApplicationContext();

    Context getBaseContext();

    void hideContent();

    Activity getActivity();

    Context getLayoutContext();
}
