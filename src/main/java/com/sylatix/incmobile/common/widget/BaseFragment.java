/*
 * A list fragment base that hands its create, resume, pause and destroy callbacks to an injected
 * BaseFragmentDelegate, and that joins the host activity's listeners from attach until detach. The
 * resumed flag backs isFragmentResumed. Refresh and leave hooks give defaults that subclasses may
 * override: a refresh menu is shown, nothing is refreshing, and leaving is allowed.
 */
package com.sylatix.incmobile.common.widget;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;

public abstract class BaseFragment extends com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment implements DelegateFragment {

    @Inject
    private BaseFragmentDelegate delegate;

    private boolean resumed = false;
    
    @Override
    public final ActivityHost getHost() {
        return (BaseFragmentActivity) getActivity();
    }
    
    protected BaseFragment() {
        // An empty Bundle is set at once so subclasses can read or add arguments without checking
        // for null.
        setArguments(new Bundle());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.onFragmentCreated(this);
        
        // Retaining the instance keeps this object and its injected delegate when the activity is
        // re-created.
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
    	// Set before super.onResume so code that runs during the resume already sees the fragment
    	// as resumed.
    	resumed = true;
        super.onResume();
        delegate.onFragmentResumed();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        delegate.onFragmentPaused();
        // Cleared only after the delegate has handled the pause, so the delegate still sees the
        // fragment as resumed.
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
