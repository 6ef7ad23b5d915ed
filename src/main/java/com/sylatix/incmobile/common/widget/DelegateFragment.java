/*
 * The contract ActivityDelegate needs from its fragments: refresh status, refresh triggering,
 * resume state and a veto on leaving.
 */
package com.sylatix.incmobile.common.widget;

import android.os.Bundle;

/**
 * A fragment managed by an {@link ActivityDelegate}.
 */
public interface DelegateFragment {

    ActivityHost getHost();

    boolean hasRefreshMenu();

    void refresh();

    boolean isRefreshing();

    /**
     * Returning false stops ActivityDelegate from leaving for the given reason.
     */
    boolean onLeaveRequest(LeaveReason reason);

    boolean isResumed();

    boolean isFragmentResumed();

    void postRunnable(Runnable action);

    Bundle getArguments();
}
