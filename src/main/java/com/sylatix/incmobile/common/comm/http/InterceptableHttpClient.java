/*
 * Adds to HttpClient the interceptor and cookie-store methods HttpClientBase needs, so it can
 * configure its client through this interface rather than DefaultHttpClient.
 */
package com.sylatix.incmobile.common.comm.http;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;

public interface InterceptableHttpClient extends HttpClient {

    void addRequestInterceptor(HttpRequestInterceptor interceptor);

    void addResponseInterceptor(HttpResponseInterceptor interceptor);

    void setCookieStore(CookieStore cookieStore);

    CookieStore getCookieStore();
}
