/*
 * Unchecked MessageException holding either the server_error string resource, looked up through a
 * Context, or a message string passed in directly.
 */
package com.sylatix.incmobile.common.comm.error;

import android.content.Context;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.MessageException;

public final class ServerException extends MessageException {

    private static final long serialVersionUID = 1907185201304387203L;

    public ServerException( Context context ) {
        super( context, ResourceIds.StringIds.server_error );
    }

    public ServerException( String message ) {
        super( message );
    }

}
