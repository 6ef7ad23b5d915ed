package com.sylatix.incgenhosted.mobile.api;

import com.sylatix.incmobile.common.comm.http.GetRequest;
import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;

/**
 * Posts an empty form to the logout form URL and fetches the returned URL. That body is
 * discarded and execute returns null.
 */
public final class LogoutRequest extends HttpOperation {

    private String formUrl;

    public LogoutRequest(String url, String formUrl) {
        super("PKMS Logout", url, null);
        this.formUrl = formUrl;
    }

    @Override
    public final Object execute(OperationContext context) throws Exception {
        String logoutUrl = new FormPostRequest(getName(), formUrl).post(context);
        new GetRequest(getName(), logoutUrl).fetchString(context);
        return null;
    }
}
