package com.sylatix.incmobile.common.comm.async;

/**
 * Interface for the asynchronous operation callback, to allow for decoupling of the processing and
 * result handling.
 */
public interface TaskCallback<R> {

    /**
     * Handles the successful completion of the asynchronous operation and provides its result.
     */
    void onSuccess( R result );

    /**
     * Handles the failure of the asynchronous operation and provides the error this produced.
     */
    void onFailure( Throwable error );

}
