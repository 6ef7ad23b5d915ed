/*
 * Keyed loading of one item, delivered as a Holder through a LoadListener, plus the loader's
 * current Timestamp context.
 */
package com.sylatix.incmobile.common.cache.loader;

import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

public interface Loader<K, T> {
	TaskHandle load(K key, boolean forceRefresh, LoadListener<Holder<T>> listener);
	Timestamp getContext();
}
