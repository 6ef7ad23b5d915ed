/*
 * Unchecked MessageException whose text is the bad_request_error string resource, looked up
 * through the Context given when it is built.
 */
package com.sylatix.incmobile.common.comm.error;

import android.content.Context;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.MessageException;

public final class BadRequestException extends MessageException {

    private static final long serialVersionUID = -7524464563332724006L;

    public BadRequestException( Context context ) {
        super( context, ResourceIds.StringIds.bad_request_error );
    }

}
