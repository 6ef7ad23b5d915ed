/*
 * Fetches the operation's url with GET and returns the body as a string when the status is 200;
 * every other status goes to parseResponse.
 */
package com.sylatix.incmobile.common.comm.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET operation. Expects 200 OK with a directly readable body as response.
 */
public final class GetRequest extends HttpOperation<String> {

    public GetRequest(String name, String url) {
        // The public constructor passes no handler, so a non-200 status always throws from
        // parseResponse: BadRequestException for 400, ServerException otherwise.
        this(name, url, null);
    }

    private GetRequest(String name, String url, ResponseHandler<String> handler) {
        super(name, url, handler);
    }


    /**
     * Performs the GET and returns it's result as directly readable string.
     *
     * @param context The context
     * @return Response as direct readable string
     * @throws Exception If the operation fails
     */
    public final String fetchString(OperationContext context) throws Exception {
        HttpResponse response = context.execute(new HttpGet(getUrl()));
        // EntityUtils.toString reads the whole body, decoding it with the charset named in the
        // response's Content-Type.
        return response.getStatusLine().getStatusCode() == 200
                ? EntityUtils.toString(response.getEntity())
                : parseResponse(context, response);
    }


    @Override
    public final String execute(OperationContext context) throws Exception {
        return fetchString(context);
    }
}
