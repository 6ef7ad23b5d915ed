package com.sylatix.incmobile.common.comm.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Backs a {@link TaskHandle}: runs the callable on an executor and reports the outcome to its
 * {@link TaskCallback} on the main thread.
 */
final class CallableTask<V> implements TaskHandle, Runnable {

    /**
     * States advance PENDING, STARTING, RUNNING, RESULTED, COMPLETED. CANCELLED can replace any
     * state before COMPLETED.
     */
    private static final int CANCELLED = 5;
    private static final int COMPLETED = 4;
    private static final int RESULTED = 3;
    private static final int RUNNING = 2;
    private static final int STARTING = 1;
    private static final int PENDING = 0;

    private V result;
    private Throwable failure;
    private Thread runner;
    /**
     * Guarded by this object's monitor, as are runner, result and failure.
     */
    private int state = PENDING;
    private Callable<V> callable;
    private AtomicReference<TaskCallback<V>> callbackRef;

    private final TaskRegistry registry;

    public CallableTask( Callable<V> callable, TaskCallback<V> callback, TaskRegistry registry ) {
        this.callable = callable;
        this.callbackRef = new AtomicReference<TaskCallback<V>>( callback );
        this.registry = registry;
    }

    public final synchronized boolean isDone() {
        return state == COMPLETED || state == CANCELLED;
    }

    public final synchronized boolean isPending() {
        return state == PENDING;
    }

    public final boolean start( Executor executor ) {
        // Only the first call hands the task to the executor. Later calls return false.
        if ( compareAndSetState( PENDING, STARTING ) ) {
            executor.execute( this );
            return true;
        }
        return false;
    }

    @Override
    public final void cancel() {
        // If we haven't already completed, then we'll cancel now and trigger the release to clean up.
        boolean cancelled = false;
        synchronized( this ) {
            // This includes RESULTED. A result already posted is then dropped, because its
            // COMPLETED transition fails.
            if ( state != COMPLETED && state != CANCELLED ) {
                state = CANCELLED;
                if ( runner != null ) {
                    // Interruption only signals the callable. Whatever it returns afterwards is
                    // ignored, because the state is no longer RUNNING.
                    runner.interrupt();
                    runner = null;
                }
                failure = new CancellationException();
                cancelled = true;
            }
        }
        if ( cancelled ) {
            // Called outside this lock because release locks the registry list, while
            // getPendingTasks holds that list and calls isDone here.
            release();
        }
    }

    @Override
    public final void detach() {
        callbackRef.set( null );
    }

    @Override
    public final void run() {
        boolean started = false;
        synchronized( this ) {
            // Any other state means the task was cancelled before the executor ran it, so the
            // callable is skipped.
            if ( state == STARTING ) {
                started = true;
                state = RUNNING;
                runner = Thread.currentThread();
            }
        }
        if ( started ) {
            try {
                setResult( callable.call() );
            } catch ( Throwable error ) {
                setFailure( error );
            }
        }

    }

    private synchronized void setResult( V result ) {
        // Ignored unless still RUNNING, so an outcome arriving after cancel is discarded.
        if ( state == RUNNING ) {
            state = RESULTED;
            this.result = result;
            runner = null;
            // Posting inside the lock only queues a message. The callback runs later on the main
            // thread.
            postResult();
        }
    }

    private synchronized void setFailure( Throwable error ) {
        if ( state == RUNNING ) {
            state = RESULTED;
            failure = error;
            runner = null;
            postResult();
        }
    }

    // Delivers the result or failure to the callback on the main thread.
    private void postResult() {
        new Handler( Looper.getMainLooper() ).post( new Runnable() {
            @Override
            public final void run() {
                // Fails if cancel ran after the post. Cancel has already released, so nothing is
                // delivered.
                if ( compareAndSetState( RESULTED, COMPLETED ) ) {
                    // Null after detach. The task still completes and releases.
                    TaskCallback<V> callback = callbackRef.get();
                    if ( callback != null ) {
                        // A failure wins. A null result without a failure counts as success.
                        if ( failure != null ) {
                            callback.onFailure( failure );
                        } else {
                            callback.onSuccess( result );
                        }
                    }
                    release();
                }
            }
        } );
    }

    /**
     * Runs once per task, either from cancel or after delivery. Both paths require winning the
     * state change.
     */
    private void release() {
        callable = null;
        callbackRef.set( null );
        registry.onTaskFinished( this );
    }

    // Compare and set on the state. If you pass in the one currently present, it's set to the new
    // one; if it doesn't match, nothing happens.
    private synchronized boolean compareAndSetState( int expect, int update ) {
        if ( state == expect ) {
            state = update;
            return true;
        }
        return false;
    }

}
