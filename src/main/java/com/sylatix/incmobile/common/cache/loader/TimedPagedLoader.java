/*
 * Extends PagedLoader by recording the newest getLastUpdated seen across built pages. buildPage
 * checks each fetched page against that record before delegating to the parent, and clearStorage
 * forgets it. refresh reloads the first ten items without forcing a fetch. It then puts any new
 * items ahead of a page the caller already holds.
 */
package com.sylatix.incmobile.common.cache.loader;

import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.model.Page;
import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// paged loader that invalidates the cache environment when a page
// contains an item updated later than any item seen before
public abstract class TimedPagedLoader<K, T extends CachedItem<K>> extends
		PagedLoader<K, T> {

	/**
	 * Null until the first non-empty page is built. clearStorage, and reset through it, sets it
	 * back to null.
	 */
	private Date latestUpdate = null;
	
	private boolean trackUpdates = true;
	
	protected TimedPagedLoader(String keyPrefix, CacheEnvironment environment) {
		super(keyPrefix, environment);
	}

	@Override
	public final void reset() {
		
		super.reset();
	}

	@Override
	public final void clearStorage() {

		super.clearStorage();
		
		this.latestUpdate = null;
	}
	
	@Override
	protected ResultPage<T> buildPage(Page<T> page, int offset, CompositeKey filter, String storeKey) {

		
		List<T> items = page != null ? page.getItems() : new ArrayList<T>();
		
		if (this.trackUpdates && items.size() > 0)
		{
			// Starts at the epoch, so the first item's date replaces it unless that date is not
			// later than the epoch.
			Date max = new Date(0);
			for (T item : items)
				max = item.getLastUpdated().compareTo(max) > 0 ? item.getLastUpdated() : max;

			// The first page only sets the baseline. Example: with a recorded newest update t, a
			// page whose newest item is later than t invalidates the environment and becomes the
			// new record.
			if (this.latestUpdate != null && max.compareTo(this.latestUpdate) > 0)
				this.getEnvironment().invalidate(null);

			if (this.latestUpdate == null || max.compareTo(this.latestUpdate) > 0)
				this.latestUpdate = max;
		}
		
		// Any invalidation happens before the parent caches and stores this page.
		return super.buildPage(page, offset, filter, storeKey);
	}
	
	@Override
	public final TaskHandle refresh(final ResultPage<T> cachedPage, final CompositeKey filter,
			final LoadListener<ResultPage<T>> listener) {

		
		// Offset 0, size 10 and no forcing, so a stored first page is used without a fetch and
		// merged the same way.
		return this.load(0, 10, false, filter, new LoadListener<ResultPage<T>>()
		{
			@Override
			public void onSuccess(ResultPage<T> freshPage,
					Timestamp timestamp) {
				
				ResultPage<T> filteredPage = cachedPage;

				// Fresh entries whose key is missing from the cached page go first, then all
				// cached entries. Example: cached B, C and fresh A, B give A, B, C, keeping the
				// cached B.
				List<Holder<T>> merged = new ArrayList<Holder<T>>();
				
				if (filteredPage.getEntries().isEmpty())
					merged.addAll(freshPage.getEntries());
				else
				{
					for (Holder<T> freshEntry : freshPage.getEntries())
					{
						// add fresh entries that are not already in the cached page
						boolean exists = false;
						for (Holder<T> prevItem : filteredPage.getEntries())
							if (ObjectUtils.equalsNullSafe(prevItem.getValue().getKey(), freshEntry.getValue().getKey()))
								exists = true;
						
						if (!exists)
							merged.add(freshEntry);
					}
					merged.addAll(filteredPage.getEntries());
				}

				// hasMore comes from the cached page and the total count from the fresh one.
				filteredPage = new ResultPage<T>(merged, filteredPage.hasMore(), freshPage.getTotalCount());
				
				listener.onSuccess(filteredPage, timestamp);
			}

			// Stale first-page results are dropped, so only the merged result reaches the caller's
			// listener.
			@Override
			public void onStale(ResultPage<T> freshPage, Timestamp timestamp) {
				// do nothing
			}

			@Override
			public void onError(MessageException exception) {
				
				listener.onError(exception);
			}
		});
	}
}
