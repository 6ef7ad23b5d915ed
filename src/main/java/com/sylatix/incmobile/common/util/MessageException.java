package com.sylatix.incmobile.common.util;

import android.content.Context;

/**
 * Unchecked exception whose message is either given directly or resolved from a string resource id
 * through a Context.
 */
public class MessageException extends RuntimeException {

    private static final long serialVersionUID = -1010179533816434019L;

    public MessageException( Context context, int messageId ) {
        super( context.getString( messageId ) );
    }

    public MessageException( String message ) {
        super( message );
    }

}
