package com.sylatix.incmobile.common.cache.loader;

import android.content.Context;

import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Non transitive sequence of two asynchronous operation that guarantees that second operation will be activated after marking
 * first operation as successful. Failures of either step are passed to the failure hook and reported to the callback.
 *
 * @param <M> Resulting type that will be passed to receiver
 * @param <S1> First step result type
 * @param <S2> Second step result type
 */
public abstract class ChainedLoadOperation<M, S1, S2> implements TaskHandle {
    private final Context context;
    private final CacheEnvironment host;

    private LoadListener<M> callback;

    private S1 firstResult;
    private S2 secondResult;
    /**
     * Handle of the step currently running, or null; cancel() stops it through this.
     */
    private TaskHandle pending;

    /**
     * When true, the host is invalidated with a null listener right before the result is
     * delivered.
     */
    private boolean autoFinish = true;
    private long startTime;

    public ChainedLoadOperation(Context context, CacheEnvironment host, LoadListener<M> callback) {
        this.context = context;
        this.host = host;
        this.callback = callback;
    }

    public final void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    protected final long getStartTime() {
        return startTime;
    }

    /**
     * The default returns null, so the listener receives null unless a subclass overrides this.
     */
    protected M convertFirst(S1 result) {
        return null;
    }

    protected abstract TaskHandle startFirst(TaskCallback<S1> firstCallback);

    /**
     * Returning null means there is no second step and the operation finishes with the first
     * result; the default does this.
     */
    protected TaskHandle chainSecond(S1 result, TaskCallback<S2> secondCallback) {
        return null;
    }

    /**
     * Runs before the error is reported, for failures of either step.
     */
    protected void onFailure(Throwable e) {}

    public final TaskHandle start() {
        // Taken before the first step starts, so getStartTime() covers both steps.
        startTime = System.currentTimeMillis();
        pending = startFirst(firstCallback);

        return this;
    }

    @Override
    public final void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }

        callback = null;
    }

    /**
     * Drops the callback so that no result is delivered; a pending step keeps running.
     */
    @Override
    public final void detach() {
        callback = null;
    }

    private TaskCallback<S1> firstCallback = new TaskCallback<S1>() {

        @Override
        public final void onSuccess(S1 result) {
            ChainedLoadOperation.this.firstResult = result;
            pending = chainSecond(result, secondCallback);

            // No second step was chained, so the operation finishes here.
            if (pending == null) {
                if (autoFinish)
                    host.invalidate(null);

                final M resultObject = convertFirst(firstResult);

                if (callback != null) {
                    callback.onSuccess(resultObject, host.getContext());

                    callback = null;
                }
            }
        }

        @Override
        public final void onFailure(Throwable reason) {
            pending = null;

            ChainedLoadOperation.this.onFailure(reason);

            ErrorReporter.reportError(context, reason, callback);
            // Cleared after reporting so no later result reaches the listener.
            callback = null;
        }
    };

    private TaskCallback<S2> secondCallback = new TaskCallback<S2>() {
        @Override
        public final void onSuccess(S2 result) {
            secondResult = result;
            pending = null;

            if (autoFinish)
                host.invalidate(null);

            final M resultObject = convertFirst(firstResult);

            if (callback != null) {
                callback.onSuccess(resultObject, host.getContext());

                callback = null;
            }
        }

        @Override
        public final void onFailure(Throwable reason) {
            pending = null;

            ChainedLoadOperation.this.onFailure(reason);

            ErrorReporter.reportError(context, reason, callback);
            callback = null;
        }
    };
}
