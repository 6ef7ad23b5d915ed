package com.sylatix.incmobile.common.comm.http;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The context during http operation execution.
 * Provides access to globals and http utilities.
 */
public interface OperationContext {

    /**
     * Returns the application context.
     *
     * @return The application context
     */
    Context getContext();

    /**
     * Retrieves a global attribute with the specified type, returns null if it's not available.
     *
     * @param type The key for the attribute
     * @param <T>  The type of the attribute
     * @return The attribute, null if it's not available
     */
    <T> T getAttribute(Class<T> type);

    /**
     * Sets a global attribute for the specified type.
     *
     * @param value The value to set
     * @param type  The type to set the value to
     * @param <T>   The type to set the value to
     */
    <T> void setAttribute(T value, Class<T> type);

    /**
     * Executes the given http request and returns an http response.
     *
     * @param request The http request
     * @return The response
     * @throws Exception If the execution fails
     */
    HttpResponse execute(HttpUriRequest request) throws Exception;
}
