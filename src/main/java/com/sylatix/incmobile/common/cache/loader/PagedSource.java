/*
 * Paged access by offset, size and CompositeKey filter, plus a refresh that merges fresh results
 * into an existing page. It also exposes the context stamp and item cache.
 */
package com.sylatix.incmobile.common.cache.loader;

import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

public interface PagedSource<K, T> {
	TaskHandle refresh(ResultPage<T> source, CompositeKey filter,
			LoadListener<ResultPage<T>> listener);
	TaskHandle load(int offset, int max, boolean isFresh, CompositeKey filter,
			LoadListener<ResultPage<T>> listener);
		
	Timestamp getContext();
	WeakCache<K, T> getCache();
}
