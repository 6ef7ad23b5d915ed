/*
 * Hands a load failure to a listener. A MessageException passes through unchanged, any other
 * Throwable becomes a new ServerException, and a null listener reports nothing.
 */
package com.sylatix.incmobile.common.cache.loader;

import android.content.Context;
import com.sylatix.incmobile.common.comm.error.ServerException;
import com.sylatix.incmobile.common.util.MessageException;

public final class ErrorReporter {
	
	public static void reportError(Context context, Throwable error, LoadListener<?> listener)
	{
		if (listener != null)
		{
			MessageException e = (error instanceof MessageException) ? (MessageException)error : new ServerException(context);
			listener.onError(e);
		}
	}
}
