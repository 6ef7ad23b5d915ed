/*
 * The GET case of XmlOperation: its createRequest builds a plain GET for the operation's URL, and
 * execute in the base class does the rest.
 */
package com.sylatix.incmobile.common.comm.xml;

import com.sylatix.incmobile.common.comm.http.ResponseHandler;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.w3c.dom.Document;

/**
 * HTTP GET operation that expects an XML document as response.
 */
public final class XmlGetOperation extends XmlOperation {

    public XmlGetOperation(String name, String url, ResponseHandler<Document> handler) {
        super(name, url, handler);
    }

    @Override
    protected final HttpUriRequest createRequest() {
        // No headers or body are added; each call returns a new request.
        return new HttpGet(getUrl());
    }
}
