/*
 * Posts a URL-encoded form with redirects turned off and returns a URL: on a 302 the Location
 * header's value, otherwise whatever the inherited parseResponse yields, cast to String. execute
 * just delegates to post, which the login, logout and password change requests call directly to
 * get the redirect target.
 */
package com.sylatix.incgenhosted.mobile.api;

import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

public final class FormPostRequest extends HttpOperation {

    /**
     * Alternating names and values, e.g. ("old", "a", "new", "b") becomes old=a&new=b; the loop
     * steps by two, so an odd length makes it read past the end.
     */
    private String[] formParams;

    public FormPostRequest(String name, String url, String... formParams) {
        super(name, url, null);
        this.formParams = formParams;
    }

    @Override
    public final Object execute(OperationContext context) throws Exception {
        return post(context);
    }

    public final String post(OperationContext context) throws Exception {
        HttpPost post = new HttpPost(getUrl());
        HttpParams params = post.getParams();
        // Redirects are disabled so the 302 reaches the check below and its Location can be
        // returned instead of being followed.
        HttpClientParams.setRedirecting(params, false);
        post.setParams(params);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (int i = 0; i < formParams.length; i += 2) {
            nvps.add(new BasicNameValuePair(formParams[i], formParams[i + 1]));
        }
        post.setEntity(new UrlEncodedFormEntity(nvps));
        HttpResponse response = context.execute(post);
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP /* redirect */) {
            Header locHeader = response.getHeaders("location")[0];
            // Apache HttpClient keeps the connection busy until the entity is consumed, so the
            // body is drained even though only the header is used.
            if (response.getEntity() != null) { // consume the unused body
                response.getEntity().consumeContent();
            }
            return locHeader.getValue();
        } else {
            return (String) parseResponse(context, response);
        }
    }
}
