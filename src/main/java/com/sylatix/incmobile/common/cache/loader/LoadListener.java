/*
 * Receives a load's result or its MessageException failure. It may also get an interim stale
 * result before the fresh one.
 */
package com.sylatix.incmobile.common.cache.loader;

import com.sylatix.incmobile.common.util.MessageException;

public interface LoadListener<T> {
	void onSuccess(T body, Timestamp timestamp);
	void onError(MessageException exception);
	
	void onStale(T body, Timestamp timestamp);
}
