/*
 * POSTs the body serialized to JSON with the context's Gson. A 200 or 204 response yields the
 * parsed body, or null when the body is empty or responseType is Void. Any other status goes to
 * the base class's parseResponse.
 */
package com.sylatix.incmobile.common.comm.json;

import com.google.gson.Gson;
import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.http.ResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP POST operation with a JSON body. Expects 200 OK or 204 No Content; a non-empty body is
 * parsed into the given type unless that type is Void.
 *
 * @param <REQ> The type of request body.
 * @param <RSP> The type of response.
 */
public class PostOperation<REQ, RSP> extends HttpOperation<RSP> {

    private final REQ body;

    private final Class<RSP> responseType;

    public PostOperation(String name, String url, REQ body, Class<RSP> responseType, ResponseHandler<RSP> handler) {
        super(name, url, handler);
        this.body = body;
        this.responseType = responseType;
    }

    @Override
    public RSP execute(OperationContext context) throws Exception {
        HttpPost request = new HttpPost(getUrl());
        // The body is serialized at execute time, so its state when execute runs is what is sent.
        StringEntity entity = new StringEntity(context.getAttribute(Gson.class).toJson(body), "UTF-8");
        entity.setContentType("application/json; charset=UTF-8");
        request.setEntity(entity);
        HttpResponse response = context.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 200 || statusCode == 204) {
            // A missing entity, as a 204 may have, is read as empty text rather than dereferenced.
            String text = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
            // For example, a 204 with no entity gives "" and so null. A 200 with JSON and a
            // non-Void type is parsed. Void.class always yields null, even when text is present.
            return text.length() > 0 && responseType != Void.class
                    ? JsonParsers.forContext(context).parse(text, responseType)
                    : null;
        }
        return parseResponse(context, response);
    }
}
