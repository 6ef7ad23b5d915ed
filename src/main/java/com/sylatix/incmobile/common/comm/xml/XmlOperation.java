/*
 * A template for operations that return an XML document. Subclasses build the request in
 * createRequest. The final execute sends that request through the context, parses a 200 body with
 * the context's registered DocumentBuilder, and hands any other status to the base class's
 * parseResponse.
 */
package com.sylatix.incmobile.common.comm.xml;

import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.http.ResponseHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

/**
 * Base class for HTTP operations that expect 200 OK with an XML body, parsed with the
 * DocumentBuilder registered in the operation context.
 */
public abstract class XmlOperation extends HttpOperation<Document> {

    protected XmlOperation(String name, String url, ResponseHandler<Document> handler) {
        super(name, url, handler);
    }

    /**
     * Creates the request to send.
     *
     * @return The request
     * @throws Exception If the request cannot be created
     */
    protected abstract HttpUriRequest createRequest() throws Exception;

    @Override
    public final Document execute(OperationContext context) throws Exception {
        // createRequest is called on every execute, so each run sends a freshly built request.
        HttpResponse response = context.execute(createRequest());
        // The body is passed as raw bytes rather than decoded text, so the XML parser works out
        // the encoding from the document itself.
        return response.getStatusLine().getStatusCode() == 200
                ? context.getAttribute(DocumentBuilder.class).parse(new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity())))
                : parseResponse(context, response);
    }
}
