/*
 * Logs in with two posts. The credentials go to the initial path with redirects off, and the URL
 * the server redirects to is split into a bare URL and its query parameters. Those parameters are
 * posted back to the bare URL with login-style=new and, when given, the security answer, and the
 * reply is parsed as a StatusResponse.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.net.Uri;
import android.text.TextUtils;

import com.sylatix.incgenhosted.mobile.model.StatusResponse;
import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.json.PostFormOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class LoginRequest extends HttpOperation {

    private String username, password, securityAnswer, path;

    public LoginRequest(String url, String initialPath, String username, String password, String securityAnswer) {
        // The url argument only goes to the superclass; the posts use initialPath and the redirect
        // URL instead.
        super("PKMS Login", url, null);
        this.username = username;
        this.password = password;
        this.securityAnswer = securityAnswer;
        this.path = initialPath;
    }

    @Override
    public final Object execute(OperationContext context) throws Exception {
        String responseUrl = new FormPostRequest(getName(), path,
                "username", username,
                "password", password,
                "login-form-type", "pwd").post(context);

        // move the query parameters of the returned URL into the form body and post to the bare URL
        int queryStart = responseUrl.indexOf('?'); // take everything before & after the '?'
        // Example: a redirect to /login?a=1&b=x%20y&flag gives base /login and parameters a=1 and
        // b="x y", while flag is dropped; only values are decoded.
        String baseUrl = queryStart < 0 ? responseUrl : responseUrl.substring(0, queryStart);
        String queryString = queryStart < 0 ? "" : responseUrl.substring(queryStart + 1);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(); // parse the query string for params to re-post
        // With no query string, splitting "" yields one empty entry, which has no '=' and is
        // skipped.
        for (String param : queryString.split("&")) {
            int eqIndex = param.indexOf('=');
            if (eqIndex >= 0) {
                NameValuePair nvp = new BasicNameValuePair(param.substring(0, eqIndex), Uri.decode(param.substring(eqIndex + 1)));
                postParams.add(nvp);
            } // else - no '=', skipped
        }
        postParams.add(new BasicNameValuePair("login-style", "new"));
        if (!TextUtils.isEmpty(securityAnswer)) {
            postParams.add(new BasicNameValuePair("securityQuestionAnswer", securityAnswer));
        }
        return new PostFormOperation<StatusResponse>(getName(), baseUrl, postParams, StatusResponse.class, new ErrorResponseHandler<StatusResponse>()).execute(context);
    }
}
