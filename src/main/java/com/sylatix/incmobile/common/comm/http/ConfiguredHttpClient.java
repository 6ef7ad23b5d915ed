/*
 * Adapts DefaultHttpClient to InterceptableHttpClient; the inherited public interceptor and
 * cookie-store methods already match that interface, so the class only forwards its constructor.
 */
package com.sylatix.incmobile.common.comm.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * An {@link org.apache.http.client.HttpClient} with public apis to add interceptors.
 */
public final class ConfiguredHttpClient extends DefaultHttpClient implements InterceptableHttpClient {

    public ConfiguredHttpClient(ClientConnectionManager clientConnectionManager, HttpParams httpParams) {
        super(clientConnectionManager, httpParams);
    }
}
