/*
 * Login failure exception carrying either a message given directly or the login_failed string
 * resource resolved through a Context.
 */
package com.sylatix.incgenhosted.mobile.login;

import android.content.Context;

import com.sylatix.incgenhosted.mobile.AppResources;
import com.sylatix.incmobile.common.util.MessageException;

public final class LoginFailedException extends MessageException {

    private static final long serialVersionUID = 1139486473294266147L;

    public LoginFailedException(String message) {
        super(message);
    }

    public LoginFailedException(Context context) {
        super(context, AppResources.StringRes.login_failed);
    }
}
