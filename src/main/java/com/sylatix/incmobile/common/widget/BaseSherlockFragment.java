/*
 * A plain, non-list fragment base that works like the list version. It reports its create, resume,
 * pause and destroy callbacks to an injected BaseFragmentDelegate and adds itself to the host
 * activity's listeners while attached. The resumed flag answers isFragmentResumed. Posted
 * runnables go through the delegate, and the refresh and leave hooks return overridable defaults.
 */
package com.sylatix.incmobile.common.widget;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;

public abstract class BaseSherlockFragment extends com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment implements DelegateFragment {

    @Inject
    private BaseFragmentDelegate delegate;

    private boolean resumed = false;
    
    @Override
    public final ActivityHost getHost() {
        return (BaseFragmentActivity) getActivity();
    }
    
    protected BaseSherlockFragment() {
        // Starting with an empty Bundle lets subclasses put arguments into it right after
        // construction.
        setArguments(new Bundle());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.onFragmentCreated(this);
        
        // The retained instance survives activity re-creation, so the delegate is not created
        // again.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onFragmentDestroyed();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActivityHost) activity).addListener(this);
    }    

    @Override
    public void onDetach() {
        getHostActivity().removeListener(this);
        super.onDetach();
    }    

    @Override
    public void onResume() {
    	// Raised before the superclass resume runs, and lowered in onPause only after the delegate
    	// is told.
    	resumed = true;
        super.onResume();
        delegate.onFragmentResumed();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        delegate.onFragmentPaused();
        resumed = false;
    }
    
    @Override
    public final boolean isFragmentResumed() {
    	return resumed;
    }
    
    @Override
    public final void postRunnable(Runnable r) {
        delegate.post(r);
    }    
     
    @Override
    public boolean hasRefreshMenu() {
        return true;
    }

    @Override
    public boolean isRefreshing() {
    	return false;
    }

    @Override
    public void refresh() {
        // do nothing
    }

	public final BaseFragmentActivity getHostActivity() {
		return (BaseFragmentActivity) getActivity();
	}

    @Override
    public boolean onLeaveRequest(LeaveReason reason) {
        return true;
    }
}
