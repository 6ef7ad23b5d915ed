/*
 * Interface for adding Callback instances and later removing them again.
 */
package com.sylatix.incmobile.common.cache.loader;

public interface CallbackRegistry {
	void addCallback(Callback callback);
	void removeCallback(Callback callback);
}
