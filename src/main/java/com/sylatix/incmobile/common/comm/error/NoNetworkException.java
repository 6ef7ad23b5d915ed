/*
 * Unchecked MessageException whose text is the no_network string resource, looked up through the
 * Context given when it is built.
 */
package com.sylatix.incmobile.common.comm.error;

import android.content.Context;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.MessageException;

public final class NoNetworkException extends MessageException {

    private static final long serialVersionUID = 7029229957001953036L;

    public NoNetworkException( Context context ) {
        super( context, ResourceIds.StringIds.no_network );
    }

}
