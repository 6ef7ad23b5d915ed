package com.sylatix.incmobile.common.cache.model;

/**
 * Loaders cache, store and compare items by getKey.
 */
public interface Keyed<K> {
	long getCpnId();

	K getKey();
}
