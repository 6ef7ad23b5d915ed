/*
 * Exception whose message is the session_expired_pls_relogin string resource, looked up through
 * the given Context.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.content.Context;

import com.sylatix.incgenhosted.mobile.AppResources;
import com.sylatix.incmobile.common.util.MessageException;

public final class SessionExpiredException extends MessageException {

    private static final long serialVersionUID = 5925010901530452613L;

    public SessionExpiredException(Context context) {
        super(context, AppResources.StringRes.session_expired_pls_relogin);
    }
}
