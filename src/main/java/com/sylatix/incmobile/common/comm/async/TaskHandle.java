package com.sylatix.incmobile.common.comm.async;

/**
 * Interface providing access to initiated asynchronous task and permitting certain operations to be
 * performed mid-flight, such as cancellation and {@link TaskCallback} detachment.
 */
public interface TaskHandle {

    /**
     * Cancels the operation. If the operation completed before the cancellation occurred, nothing
     * happens; otherwise no result is delivered to the callback.
     */
    void cancel();

    /**
     * Detaches the callback from being used; no calls to the callback will occur once this call has
     * been made.
     *
     * Care must be taken with this method, as it can result in failure handlers in {@link TaskCallback}s
     * being missed entirely.
     */
    void detach();

}
