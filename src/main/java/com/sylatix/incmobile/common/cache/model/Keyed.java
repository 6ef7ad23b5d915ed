package com.sylatix.incmobile.common.cache.model;

/**
 * Loaders cache, store and compare items by getKey.
 */
public interface Keyed<K> {
	/**
	 * The id of the item's row in a list (PagedList and FirstPageSource give it as the item id).
	 */
	long getCpnId();

	K getKey();
}
