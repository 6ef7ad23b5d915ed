/*
 * Adapts a service callback for rule-set saves: the delegate gets null on success instead of the
 * service result, and failures are passed through unchanged.
 */
package com.sylatix.incgenhosted.mobile.cards;

import com.sylatix.incmobile.common.comm.async.TaskCallback;

final class ControlsCallback implements TaskCallback {
    final RuleSetController owner;

    final TaskCallback delegate;

    ControlsCallback(RuleSetController owner, TaskCallback delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(Object result) {
        delegate.onSuccess(null);
    }

    @Override
    public final void onFailure(Throwable error) {
        delegate.onFailure(error);
    }
}
