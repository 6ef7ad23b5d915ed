/*
 * Wraps a TaskCallback so each outcome is recorded to analytics under a label with the time the
 * wrapper was built, then forwarded to the delegate if there is one. Tracking happens before
 * forwarding, so a delegate that throws does not stop the record.
 */
package com.sylatix.incgenhosted.mobile.api;

import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incmobile.common.comm.async.TaskCallback;

public final class TimedCallback<R> implements TaskCallback<R> {

    private final AnalyticsManager analytics;
    private final String label;
    private final long startTime;
    private final TaskCallback<R> delegate;

    public TimedCallback(AnalyticsManager analytics, String label, TaskCallback<R> delegate) {
        this.analytics = analytics;
        this.label = label;
        this.delegate = delegate;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final void onSuccess(R result) {
        analytics.trackServerCall(label, startTime, true, null);
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }

    @Override
    public final void onFailure(Throwable t) {
        analytics.trackServerCall(label, startTime, false, t);
        if (delegate != null) {
            delegate.onFailure(t);
        }
    }
}
