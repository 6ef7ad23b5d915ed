/*
 * Wraps a LoadListener so it is called directly while the fragment is resumed and through
 * fragment.postRunnable otherwise. Success and stale results are always passed on one way or the
 * other; an error arriving while not resumed is posted only when resumedOnly is true and dropped
 * when it is false. The two-argument constructor sets resumedOnly to true.
 */
package com.sylatix.incmobile.common.paging;

import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.DelegateFragment;

public final class ResumedCallback<T> implements LoadListener<T> {
    private DelegateFragment fragment;
    private LoadListener<T> callback;
    private boolean resumedOnly;

    public ResumedCallback(DelegateFragment fragment, LoadListener<T> callback) {
        this(fragment, true, callback);
    }

    public ResumedCallback(DelegateFragment fragment, boolean resumedOnly, LoadListener<T> callback) {
        this.fragment = fragment;
        this.callback = callback;
        this.resumedOnly = resumedOnly;
    }

    @Override
    public final void onSuccess(final T result, final Timestamp context) {
        // isResumed is read when the result arrives, not when the load started.
        if (fragment.isResumed()) {
            callback.onSuccess(result, context);
        } else {
            // The arguments are final so the posted call sees the same values.
            fragment.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    callback.onSuccess(result, context);
                }
            });
        }
    }

    @Override
    public final void onStale(final T result, final Timestamp context) {
        if (fragment.isResumed()) {
            callback.onStale(result, context);
        } else {
            fragment.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    callback.onStale(result, context);
                }
            });
        }
    }

    @Override
    public final void onError(final MessageException error) {
        if (fragment.isResumed()) {
            callback.onError(error);
        } else if (resumedOnly) {
            fragment.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    callback.onError(error);
                }
            });
        }
    }
}
