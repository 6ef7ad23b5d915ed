/*
 * Unchecked MessageException whose text is the server_timeout string resource, looked up through
 * the Context given when it is built.
 */
package com.sylatix.incmobile.common.comm.error;

import android.content.Context;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.MessageException;

public final class ServerTimeoutException extends MessageException {

    private static final long serialVersionUID = 423860797209305198L;

    public ServerTimeoutException( Context context ) {
        super( context, ResourceIds.StringIds.server_timeout );
    }

}
