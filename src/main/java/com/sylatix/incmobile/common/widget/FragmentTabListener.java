/*
 * An action bar tab listener that shows one fragment per tab in the activity's content area,
 * finding it by tag or creating it, and sets the tab's title on the action bar when the tab is
 * selected.
 */
package com.sylatix.incmobile.common.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

public final class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {
    
    private final BaseFragmentActivity hostActivity;
    private final String tag;
    private int titleResId;
    private final Class<T> fragmentClass;
    private final Bundle arguments;
 
    public FragmentTabListener(final BaseFragmentActivity hostActivity, final String tag, final int titleResId, final Class<T> fragmentClass, final Bundle arguments) {
        
        this.hostActivity = hostActivity;
        this.tag = tag;
        this.titleResId = titleResId;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
 
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // A fragment already held by the manager under this tag is reattached, which keeps its
        // state. Only on first selection is a new one built from the class name and arguments, and
        // it is added under the tag so later lookups find it.
        Fragment preInitializedFragment = hostActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (preInitializedFragment != null) {
            transaction.attach(preInitializedFragment);
        } else {
            transaction.add(android.R.id.content, Fragment.instantiate(hostActivity, fragmentClass.getName(), arguments), tag);
        }
        
        hostActivity.getSupportActionBar().setTitle(titleResId);
    }
 
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        Fragment preInitializedFragment = hostActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (preInitializedFragment != null) {
            // Detaching instead of removing leaves the fragment in the manager, so the next
            // selection reattaches the same instance.
            transaction.detach(preInitializedFragment);
        }
    }
 
    /**
     * Reselecting the current tab changes nothing.
     */
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {}
}
