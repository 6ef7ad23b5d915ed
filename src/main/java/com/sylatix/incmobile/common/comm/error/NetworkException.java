/*
 * Unchecked MessageException whose text is the network_error string resource, looked up through
 * the Context given when it is built.
 */
package com.sylatix.incmobile.common.comm.error;

import android.content.Context;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.MessageException;

public final class NetworkException extends MessageException {

    private static final long serialVersionUID = -4134807041674107398L;

    public NetworkException( Context context ) {
        super( context, ResourceIds.StringIds.network_error );
    }

}
