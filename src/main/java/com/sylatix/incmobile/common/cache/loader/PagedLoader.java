/*
 * Loads pages of items by offset, size and filter through the CacheEnvironment's store and an
 * in-memory WeakCache. load first looks for a stored ResultPage under a key built from the prefix,
 * filter string, offset and max. Failing that, at offset 0 it trims the remembered unfiltered
 * first page to the request, then either answers from it or posts it as stale. Otherwise a
 * LoadOperation calls the subclass's fetchPage and then buildPage. buildPage stamps and caches
 * each item, may replace the remembered first page, and stores the page. Cached answers are posted
 * to the main looper, not called back in place.
 */
package com.sylatix.incmobile.common.cache.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.inject.Inject;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.model.Page;
import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedLoader<K, T extends CachedItem<K>> implements PagedSource<K, T> {

	@Inject
	protected Context context;
	
	private final String keyPrefix;
	private WeakCache<K, T> cache = new WeakCache<>();
	private final CacheEnvironment environment;
	
	/**
	 * Largest unfiltered page fetched at offset 0. It is cleared by clearStorage and is never
	 * written to the store itself.
	 */
	private ResultPage<T> firstPage;
	
	protected PagedLoader(String keyPrefix, CacheEnvironment environment)
	{
		this.keyPrefix = keyPrefix;
		this.environment = environment;
	}

	public void reset()
	{
		this.clearStorage();
		this.cache.clear();
	}
	
	public void clearStorage()
	{
		this.firstPage = null;
		this.environment.getStore().removeByPrefix(this.keyPrefix + "$");
	}
	
	@Override
	public final Timestamp getContext() {
		
		return this.environment.getContext();
	}
	
	@Override
	public final WeakCache<K, T> getCache()
	{
		return this.cache;
	}
	
	protected final CacheEnvironment getEnvironment() {
		return environment;
	}
	
	protected abstract TaskHandle fetchPage(int offset, int max, CompositeKey filter, TaskCallback<Page<T>> callback);

	@Override
	public final TaskHandle load(int offset, int max, boolean isFresh, CompositeKey filter, final LoadListener<ResultPage<T>> listener)
	{
		// Final copies let the anonymous LoadOperation below capture the arguments.
		final int f_offset = offset;
		final int f_max = max;
		final CompositeKey f_filter = filter;
		
		// Example: prefix "news", an empty filter, offset 0 and max 20 give "news$$0$20". filter
		// must not be null; an empty CompositeKey means unfiltered.
		final String storeKey = this.keyPrefix + "$" + f_filter.toKeyString() + "$" + f_offset + "$" + f_max;
		boolean fetch = true;
		
		if (!isFresh)
		{
			@SuppressWarnings("unchecked")
			final ResultPage<T> cached = (ResultPage<T>)this.environment.getStore().get(storeKey);
			if (cached != null)
			{
				this.postResult(listener, cached, this.getContext());
				
				fetch = false;
			}
			else
			{
				// fall back to the in-memory first page,
				// trimmed to the requested size and filter
				final ResultPage<T> trimmed;
				// Only offset 0 can use firstPage, because it holds the beginning of the
				// unfiltered list.
				if (this.firstPage != null && f_offset == 0)
					trimmed = PagedLoader.trimPage(this.firstPage, f_filter, f_max);
				else
					trimmed = null;
				
				// use the trimmed page as results if it fills the
				// requested range or there are no more records
				if (trimmed != null && (trimmed.getSize() == f_max - f_offset || !trimmed.hasMore()))
				{
					// Example: max 10 with a remembered 25-item page trims to 10 items, which
					// equals f_max - f_offset, so no fetch starts. A filtered trim of 4 matches
					// from a first page with no further records also ends here, since its hasMore
					// is false.
					this.postResult(listener, trimmed, this.getContext());
					
					fetch = false;
				}
				else
				{
					// fetch the data in the background and update asynchronously
					// though if trimmed has records, post them as stale results meanwhile
					if (trimmed != null && trimmed.getSize() > 0)
					{
						// The stale result is the trimmed first page, which is never stored; the
						// fetch below still starts.
						final Timestamp timestamp = this.getContext();
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{			
							@Override
							public void run() {
								listener.onStale(trimmed, timestamp);
							}
						});
					}
				}
			}
		}

		TaskHandle task = null;
		
		if (fetch)
		{
			LoadOperation<ResultPage<T>, Page<T>> operation
				= new LoadOperation<ResultPage<T>, Page<T>>(
						this.context, this.environment, listener)
					{
						@Override
						protected TaskHandle startAsync(TaskCallback<Page<T>> callback)
						{
							return PagedLoader.this.fetchPage(f_offset, f_max, f_filter, callback);
						}

						@Override
						protected ResultPage<T> convert(Page<T> raw) {
							
							return PagedLoader.this.buildPage(raw, f_offset, f_filter, storeKey);
						}
					};
					
			// Immediate only for a forced fresh load; unlike KeyedLoader, there is no switch to
			// disable refresh.
			operation.setImmediate(isFresh);
			
			task = operation.execute();
		}
		
		return task;
	}
	
	/**
	 * Posting to the main looper delivers the result on the main thread after load has returned.
	 */
	private <R> void postResult(final LoadListener<R> listener, final R result, final Timestamp timestamp)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run() {
				
				
				listener.onSuccess(result, timestamp);
			}
		});
	}
	
	protected ResultPage<T> buildPage(Page<T> page, int offset, CompositeKey filter, String storeKey)
	{
		// A null page is treated as empty, with no more records and a total count of 0, and is
		// still stored under storeKey.
		List<T> items = page != null ? page.getItems() : new ArrayList<T>();
		boolean hasMore = page != null ? page.hasMore() : false;
		int totalCount = (page != null) ? page.getTotalCount() : 0;
		
		ResultPage<T> result = null;
		
		List<Holder<T>> cached = new ArrayList<Holder<T>>(items.size());
		for (T item : items)
		{
			item.setContext(this.getContext());
			
			// The page holds the Holder returned by the in-memory cache, so the page and the cache
			// share one Holder per key.
			cached.add(this.cache.put(item.getKey(), item));
		}
		
		// The firstPage check below also replaces on ties (<=), so an equally large refetch
		// becomes the remembered page.
		result = new ResultPage<T>(cached, hasMore, totalCount);
		
		// keep the unfiltered first page with the most items in memory
		if (offset == 0 && filter.isEmpty() && (this.firstPage == null || this.firstPage.getSize() <= result.getSize()))
			this.firstPage = result;
		
		this.environment.getStore().put(storeKey, result);

		return result;
	}
	
	/**
	 * Returns at most max entries from source that match filter. totalCount is -1 whenever entries
	 * have to be cut or filtered.
	 */
	private static <T> ResultPage<T> trimPage(ResultPage<T> source, CompositeKey filter, int max)
	{
		ResultPage<T> result = null;
		
		// An empty source, or an unfiltered source already within max, is copied whole with its
		// own hasMore and total count.
		if (source.getSize() == 0 || (filter.isEmpty() && source.getSize() <= max))
			result = source.copy();
		else
		{
			if (filter.isEmpty())
			{
				// subList is a view backed by the source's entry list; hasMore is true because
				// entries beyond max exist.
				List<Holder<T>> items = source.getEntries().subList(0, max);
				result = new ResultPage<T>(items, true, -1);
			}
			else
			{
				List<Holder<T>> items = new ArrayList<Holder<T>>();
				
				// Scanning stops once max matches are kept. Example: 30 entries, max 10 and 4
				// matches give 4 entries.
				for (Holder<T> item : source.getEntries())
				{
					if (items.size() >= max)
						break;
					else if (((CachedItem<?>)item.getValue()).matches(filter))
						items.add(item);
				}
				
				// Reaching exactly max matches counts as having more, since further matches may
				// follow in the source.
				boolean hasMore = source.hasMore() || items.size() == max;
				
				result = new ResultPage<T>(items, hasMore, -1);
			}
		}
		
		return result;
	}
}
