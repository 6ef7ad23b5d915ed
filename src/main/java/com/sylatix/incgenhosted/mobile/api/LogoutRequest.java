package com.sylatix.incgenhosted.mobile.api;

import com.sylatix.incmobile.common.comm.http.GetRequest;
import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;

/**
 * Posts an empty form to the session token URL and fetches the returned URL. That body is
 * discarded and execute returns null.
 */
public final class LogoutRequest extends HttpOperation {

    private String sessionToken;

    public LogoutRequest(String url, String sessionToken) {
        super("PKMS Logout", url, null);
        this.sessionToken = sessionToken;
    }

    @Override
    public final Object execute(OperationContext context) throws Exception {
        String logoutUrl = new FormPostRequest(getName(), sessionToken).post(context);
        new GetRequest(getName(), logoutUrl).fetchString(context);
        return null;
    }
}
