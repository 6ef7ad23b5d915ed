/*
 * Sends a GET to the operation's URL through the context's HTTP client, optionally with no-cache
 * headers. A 200 body is read as UTF-8 text and parsed with the context's Gson into responseType.
 * Any other status is handed to the base class's parseResponse. bypassCache must be called before
 * execute to take effect.
 */
package com.sylatix.incmobile.common.comm.json;

import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.http.ResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET operation. Expects 200 OK with a JSON body, parsed into the given type.
 *
 * @param <RSP> The type of response.
 */
public class GetOperation<RSP> extends HttpOperation<RSP> {

    private final Class<RSP> responseType;

    /**
     * False by default; once set it is never cleared, so every later execute sends the headers.
     */
    private boolean bypassCache;

    public GetOperation(String name, String url, Class<RSP> responseType, ResponseHandler<RSP> handler) {
        super(name, url, handler);
        this.responseType = responseType;
    }

    /**
     * Asks caches on the way to the server not to answer this request from a stored response.
     */
    public final void bypassCache() {
        bypassCache = true;
    }

    @Override
    public RSP execute(OperationContext context) throws Exception {
        HttpGet request = new HttpGet(getUrl());
        if (bypassCache) {
            request.setHeader("Cache-Control", "no-cache");
            request.setHeader("Pragma", "no-cache");
        }
        HttpResponse response = context.execute(request);
        // Only exactly 200 is parsed here; even other 2xx codes such as 204 go to parseResponse.
        return response.getStatusLine().getStatusCode() == 200
                ? JsonParsers.forContext(context).parse(EntityUtils.toString(response.getEntity(), "UTF-8"), responseType)
                : parseResponse(context, response);
    }
}
