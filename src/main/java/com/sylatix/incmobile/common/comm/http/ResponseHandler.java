package com.sylatix.incmobile.common.comm.http;

import org.apache.http.HttpResponse;

/**
 * A function interface that handles http responses.
 */
public interface ResponseHandler<T> {

    /**
     * Handles the specified response.
     *
     * @param context  The operation context
     * @param response The http response to handle
     * @return The result
     * @throws Exception If handling fails
     */
    T handle(OperationContext context, HttpResponse response) throws Exception;
}
