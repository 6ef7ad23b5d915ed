/*
 * Holds the name, url and optional ResponseHandler of one HTTP operation, all fixed at
 * construction. Subclasses implement execute, send their request through the OperationContext,
 * accept the status codes they expect and pass every other response to parseResponse.
 */
package com.sylatix.incmobile.common.comm.http;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.sylatix.incmobile.common.comm.error.BadRequestException;
import com.sylatix.incmobile.common.comm.error.ServerException;

/**
 * Base class for HTTP operations.
 *
 * @param <RSP> The type of response.
 */
public abstract class HttpOperation<RSP> {

    /**
     * Absolute url
     */
    private String url;

    /**
     * Name
     */
    private String name;

    /**
     * The optional response handler to use when parsing the result
     */
    private ResponseHandler<RSP> responseHandler;

    /**
     * Creates an http operation.
     *
     * @param name The name of the operation, used in log messages.
     * @param url  The url
     */
    protected HttpOperation(String name, String url, ResponseHandler<RSP> responseHandler) {
        // The name appears in the failure log written by HttpClientBase; the url goes unchanged
        // into the request object.
        this.name = name;
        this.url = url;
        this.responseHandler = responseHandler;
    }

    /**
     * Operation name
     */
    public final String getName() {
        return name;
    }

    /**
     * Operation url
     */
    protected final String getUrl() {
        return url;
    }

    /**
     * Executes the operation with the given context, returns it's response parsed with the optionally specified
     * ResponseHandler or the default one.
     *
     * @param context The context
     * @return The operation response
     */
    public abstract RSP execute(OperationContext context) throws Exception;

    /**
     * Handles a response. Tries to detect and parse common error responses.
     *
     * @param context  The context
     * @param response The response
     * @return The extracted result, null if not available
     * @throws Exception if a parsing error occurs.
     */
    protected final RSP parseResponse(OperationContext context, HttpResponse response) throws Exception {
        // A handler receives the full response and decides both the result and whether to throw;
        // reading the body is then left to it.
        if (responseHandler != null) {
            return responseHandler.handle(context, response);
        } else {
            // The body is read to its end, so the connection goes back to the pool.
            EntityUtils.consume(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            // Without a handler this method never returns: 400 maps to BadRequestException and
            // every other status, such as a 3xx or a 5xx, to ServerException.
            if (statusCode == 400) {
                throw new BadRequestException(context.getContext());
            } else {
                throw new ServerException(context.getContext());
            }
        }
    }
}
