/*
 * Runs an asynchronous task and hands its converted result to a LoadListener only once two things
 * have happened: the task succeeded and the operation counts as requested. A plain execute is
 * requested at once; with setImmediate(true), execute first asks the host to invalidate, and the
 * request counts only when that completes. The first failure from either side is reported through
 * ErrorReporter and the listener is dropped, so nothing is delivered after it.
 */
package com.sylatix.incmobile.common.cache.loader;

import android.content.Context;

import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.MessageException;

/**
 * Asynchronous operation that automatically hooks in loader environment. The operation will receive state and converted result
 * of given type.
 *
 * @param <M> Resulting class to be passed to load listener
 * @param <S> Source class to be received as result of asynchronous operation
 */
public abstract class LoadOperation<M, S> implements TaskHandle {
    private final Context context;
    private final CacheEnvironment host;
    private LoadListener<M> callback;
    /**
     * Handle of the running task; cancel() stops it through this.
     */
    private TaskHandle pending;

    private boolean immediate;
    private boolean requested;

    private boolean failed = false;
    private boolean succeeded;
    private S result;

    public LoadOperation(Context context, CacheEnvironment host, LoadListener<M> callback) {
        this.context = context;
        this.host = host;
        this.callback = callback;
    }

    public final void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    /**
     * With immediate set, a task that succeeds before the invalidation completes has its result
     * stored and delivered from completionCallback; one that succeeds later is delivered directly
     * by resultCallback.
     */
    public final TaskHandle execute() {
        if (immediate)
            host.invalidate(completionCallback);
        else
            requested = true;

        pending = startAsync(resultCallback);
        return this;
    }

    protected abstract M convert(S result);

    protected abstract TaskHandle startAsync(TaskCallback<S> callback);

    @Override
    public final void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }

        // Clearing the listener means a result arriving after cancel is dropped.
        callback = null;
    }

    /**
     * Drops the callback so that no result is delivered; the operation itself keeps running.
     */
    @Override
    public final void detach() {
        callback = null;
    }

    private TaskCallback<S> resultCallback = new TaskCallback<S>() {

        @Override
        public final void onSuccess(S result) {
            succeeded = true;
            LoadOperation.this.result = result;

            if (!failed && succeeded && requested) {
                final M resultObject = convert(LoadOperation.this.result);

                if (callback != null) {
                    callback.onSuccess(resultObject, host.getContext());

                    callback = null;
                }
            }
        }

        @Override
        public final void onFailure(Throwable reason) {
            if (!failed) {
                failed = true;

                ErrorReporter.reportError(context, reason, callback);
                callback = null;
            }
        }

    };

    private LoadListener<Void> completionCallback = new LoadListener<Void>() {

        @Override
        public void onSuccess(Void object, Timestamp timestamp) {
            requested = true;

            if (!failed && succeeded && requested) {
                final M resultObject = convert(LoadOperation.this.result);

                if (callback != null) {
                    callback.onSuccess(resultObject, host.getContext());

                    callback = null;
                }
            }
        }

        // A stale invalidation result is ignored, and the operation keeps waiting for onSuccess or
        // onError.
        @Override
        public void onStale(Void object, Timestamp timestamp) {}

        @Override
        public void onError(MessageException reason) {
            if (!failed) {
                failed = true;

                ErrorReporter.reportError(context, reason, callback);
                callback = null;
            }
        }

    };
}
