/*
 * Callbacks for a host activity being resumed, paused or stopped, and for fragments attaching to
 * it or detaching from it.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Intent;

public interface FragmentListener {

    void onHostPaused(ActivityHost host);
    
    void onFragmentAttached(DelegateFragment frag);
    
    void onFragmentDetached(DelegateFragment frag);
    
    void onHostStopped();

    void onHostResumed(ActivityHost host, Intent intent);
}
