/*
 * Sends a URL-encoded form as an HTTP POST to the operation's URL and expects an XML document
 * back. The name, URL and response handler go to XmlOperation, and this class only builds the
 * request in createRequest.
 */
package com.sylatix.incmobile.common.comm.xml;

import com.sylatix.incmobile.common.comm.http.ResponseHandler;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.w3c.dom.Document;

/**
 * HTTP POST operation with a URL-encoded form body that expects an XML document as response.
 */
public final class XmlPostFormOperation extends XmlOperation {

    private final List<? extends NameValuePair> params;

    public XmlPostFormOperation(String name, String url, List<? extends NameValuePair> params, ResponseHandler<Document> handler) {
        super(name, url, handler);
        // The list is stored as given, not copied, so changes made to it before createRequest runs
        // show up in the body.
        this.params = params;
    }

    @Override
    protected final HttpUriRequest createRequest() throws Exception {
        HttpPost request = new HttpPost(getUrl());
        // Pairs are encoded as UTF-8 form fields, e.g. a value "a b" is sent as "a+b".
        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return request;
    }
}
