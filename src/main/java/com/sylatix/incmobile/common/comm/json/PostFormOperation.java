/*
 * POSTs a list of name/value pairs as a UTF-8 URL-encoded form body through the context's HTTP
 * client. A 200 response body is parsed as UTF-8 JSON with the context's Gson into responseType.
 * Every other status goes to the base class's parseResponse.
 */
package com.sylatix.incmobile.common.comm.json;

import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.http.ResponseHandler;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * HTTP POST operation with a URL-encoded form body. Expects 200 OK with a JSON body, parsed into
 * the given type.
 *
 * @param <RSP> The type of response.
 */
public class PostFormOperation<RSP> extends HttpOperation<RSP> {

    /**
     * Kept as given and encoded afresh on each execute, so later changes to the list show up in
     * the next request.
     */
    private final List<? extends NameValuePair> params;

    private final Class<RSP> responseType;

    public PostFormOperation(String name, String url, List<? extends NameValuePair> params, Class<RSP> responseType,
                             ResponseHandler<RSP> handler) {
        super(name, url, handler);
        this.params = params;
        this.responseType = responseType;
    }

    @Override
    public RSP execute(OperationContext context) throws Exception {
        HttpPost request = new HttpPost(getUrl());
        // UrlEncodedFormEntity sets the application/x-www-form-urlencoded content type itself.
        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpResponse response = context.execute(request);
        // Only exactly 200 is parsed; a 204 or other code goes to parseResponse.
        return response.getStatusLine().getStatusCode() == 200
                ? JsonParsers.forContext(context).parse(EntityUtils.toString(response.getEntity(), "UTF-8"), responseType)
                : parseResponse(context, response);
    }
}
