/*
 * Sends a DELETE to the operation's url and treats 204 and 200 as success, returning null for
 * both; any other status is handed to the inherited parseResponse.
 */
package com.sylatix.incmobile.common.comm.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.util.EntityUtils;

/**
 * HTTP DELETE operation. Expects 204 No Content or a body as response.
 */
public final class DeleteRequest extends HttpOperation<Void> {

    public DeleteRequest(String name, String url, ResponseHandler<Void> handler) {
        super(name, url, handler);
    }


    @Override
    public final Void execute(OperationContext context) throws Exception {
        Void result = null;
        HttpDelete request = new HttpDelete(getUrl());
        HttpResponse response = context.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // A 204 carries no body, so nothing is read. For any status other than 204 or 200 the
        // result is whatever the handler returns; without a handler parseResponse throws instead.
        if (statusCode == 204) {
            // OK
        } else if (statusCode == 200) {
            // Consume response content
            EntityUtils.toByteArray(response.getEntity());
        } else {
            // Handle error status code
            result = parseResponse(context, response);
        }

        return result;
    }
}
