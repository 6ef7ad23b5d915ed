package com.sylatix.incmobile.common.widget;

import android.content.Intent;

/**
 * Host activity and fragment lifecycle callbacks, fanned out by CompositeFragmentListener.
 */
public interface FragmentListener {

    /**
     * Called as the host pauses (ActivityDelegate.onPause); onHostNewIntent is its resume.
     */
    void onHostCreated(ActivityHost host);
    
    void onFragmentAttached(DelegateFragment frag);
    
    void onFragmentDetached(DelegateFragment frag);
    
    void onHostDestroyed();

    void onHostNewIntent(ActivityHost host, Intent intent);
}
