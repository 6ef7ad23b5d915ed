package com.sylatix.incmobile.common.widget;

import android.content.Intent;

/**
 * Host activity and fragment lifecycle callbacks, fanned out by CompositeFragmentListener.
 */
public interface FragmentListener {

    void onHostCreated(ActivityHost host);
    
    void onFragmentAttached(DelegateFragment frag);
    
    void onFragmentDetached(DelegateFragment frag);
    
    void onHostDestroyed();

    void onHostNewIntent(ActivityHost host, Intent intent);
}
