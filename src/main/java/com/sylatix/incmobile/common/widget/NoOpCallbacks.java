/*
 * Gives every FragmentListener callback an empty body, so subclasses override only the events they
 * need. onFragmentDetached is final and cannot be overridden.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Intent;

/**
 * An empty implementation of {@link FragmentListener}.
 */
public class NoOpCallbacks implements FragmentListener {
    @Override
    public void onHostResumed(ActivityHost host, Intent newIntent) {
        // do nothing
    }

    @Override
    public void onHostPaused(ActivityHost host) {
        // do nothing
    }

    @Override
    public void onFragmentAttached(DelegateFragment fragment) {
        // do nothing
    }

    @Override
    public final void onFragmentDetached(DelegateFragment fragment) {
        // do nothing
    }

    @Override
    public void onHostStopped() {
        // do nothing
    }
}
