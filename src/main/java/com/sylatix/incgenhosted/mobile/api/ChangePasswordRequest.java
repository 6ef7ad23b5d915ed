/*
 * Changes the password in two requests: a FormPostRequest sends the old password and the new one
 * twice and yields the URL the server redirects to. A GetOperation then fetches that URL with
 * login-style=new added, parses the body as a StatusResponse and routes failures to
 * ErrorResponseHandler.
 */
package com.sylatix.incgenhosted.mobile.api;

import com.sylatix.incgenhosted.mobile.model.StatusResponse;
import com.sylatix.incmobile.common.comm.http.HttpOperation;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.json.GetOperation;

/**
 * Posts the old and new passwords to the password form URL, then GETs the URL that post returns.
 */
public final class ChangePasswordRequest extends HttpOperation {

    private String oldPassword, newPassword, formUrl;

    public ChangePasswordRequest(String url, String formUrl, String oldPassword, String newPassword) {
        super("PKMS ChangePassword", url, null);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.formUrl = formUrl;
    }

    @Override
    public final Object execute(OperationContext context) throws Exception {
        // The suffix starts with '&', so the returned URL is expected to carry a query already;
        // one ending in ?a=1 becomes ?a=1&login-style=new.
        String loginUrl = new FormPostRequest(getName(), formUrl,
                "old", oldPassword,
                "new", newPassword,
                "new2", newPassword).post(context) + "&login-style=new";
        return new GetOperation<StatusResponse>(getName(), loginUrl, StatusResponse.class, new ErrorResponseHandler<StatusResponse>()).execute(context);
    }
}
