/*
 * Gives loaders a shared CacheStore, the current Timestamp context, and invalidation that reports
 * to a listener.
 */
package com.sylatix.incmobile.common.cache.loader;

public interface CacheEnvironment {
	void invalidate(LoadListener<Void> callback);
	
	CacheStore getStore();
	
	Timestamp getContext();
}
