/*
 * Loads single items by key through two layers: the CacheEnvironment's store, keyed as prefix$key,
 * and an in-memory WeakCache. load answers from the store when it can. Otherwise it posts any
 * in-memory entry as stale and starts a LoadOperation, which calls the subclass's fetchByKey and
 * saves the result through store and cacheEntry. refreshEntity does the same for an existing
 * entity, using fetchEntity in a ChainedLoadOperation and saving through resolve. Entities going
 * through store and resolve are stamped with the environment's current context before they are
 * cached.
 */
package com.sylatix.incmobile.common.cache.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.inject.Inject;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

public abstract class KeyedLoader<K, T extends CachedItem<K>> implements Loader<K, T> {

	@Inject
	protected Context context;
	
	private final String keyPrefix;
	private WeakCache<K, T> cache = new WeakCache<>();
	private final CacheEnvironment environment;
	/**
	 * Cleared only by disableRefresh. It gates setImmediate in load and setAutoFinish in
	 * refreshEntity.
	 */
	private boolean refreshAllowed = true;
	
	
	protected final void disableRefresh()
	{
		this.refreshAllowed = false;
	}
	
	protected KeyedLoader(String keyPrefix, CacheEnvironment environment)
	{
		this.keyPrefix = keyPrefix;
		this.environment = environment;
	}
	
	public final void reset()
	{
		this.clearStorage();
		this.cache.clear();
	}
	
	protected abstract TaskHandle fetchByKey(K key, TaskCallback<T> callback);
	protected abstract TaskHandle fetchEntity(T entity, TaskCallback<T> callback);
	
	public final void clearStorage()
	{
		// The trailing '$' stops prefix "user" from also removing keys of a loader whose prefix is
		// "users".
		this.environment.getStore().removeByPrefix(this.keyPrefix + "$");
	}
	
	@Override
	public final Timestamp getContext() {
		
		return this.environment.getContext();
	}
	
	public final WeakCache<K, T> getCache()
	{
		return this.cache;
	}
	
	public final void setCache(WeakCache<K, T> cache)
	{
		this.cache = cache;
	}
	
	
	
	public final Holder<T> getEntry(K key)
	{
		// Reads only the in-memory cache; store entries are not consulted.
		return this.cache.get(key);
	}
	
	protected final Holder<T> store(K key, T entity)
	{
		// sync the entity's context to the loader's version
		if (entity != null)
			entity.setContext(this.getContext());
		
		return this.cacheEntry(key, entity);
	}
	
	protected final Holder<T> resolve(T entity, T fetched)
	{
		// Prefers the freshly fetched entity and falls back to the given one. The cache key comes
		// from the chosen entity's own getKey.
		T toCache = (fetched != null) ? fetched : entity;
		
		toCache.setContext(this.getContext());
		return this.cacheEntry(toCache.getKey(), toCache);
	}
	
	protected final Holder<T> cacheEntry(K key, T entity)
	{
		// Passes the Holder returned by the in-memory cache on to the store under prefix$key, so
		// both layers are written for every entry.
		Holder<T> cached = this.cache.put(key, entity);
		String storeKey = this.keyPrefix + "$" + key;
		this.environment.getStore().put(storeKey, cached);
		
		return cached;
	}

	@Override
	public final TaskHandle load(final K key, boolean isFresh, final LoadListener<Holder<T>> listener)
	{
		// Example: prefix "user" and key 42 give "user$42".
		final String storeKey = this.keyPrefix + "$" + key;
		boolean startLoad = true;
		
		// don't consider cached if forcing refresh
		if (!isFresh)
		{
			// On a store hit, the result is posted to the main looper, so onSuccess runs after
			// load has returned. load then returns null because no fetch starts.
			@SuppressWarnings("unchecked")
			final Holder<T> fromCache = (Holder<T>)this.environment.getStore().get(storeKey);
			if (fromCache != null)
			{
				// The context is read when load is called, not when the posted runnable runs.
				final Timestamp timestamp = this.getContext();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{			
					@Override
					public void run() {
						listener.onSuccess(fromCache, timestamp);
					}
				});
				
				startLoad = false;
			}
			else if (this.cache.get(key) != null)
			{
				
				// An in-memory entry is only reported as stale; startLoad stays true, so the fetch
				// below still starts.
				final Holder<T> stale = this.cache.get(key);
				
				// fetch the data in the background and update asynchronously
				final Timestamp timestamp = this.getContext();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{			
					@Override
					public void run() {
						listener.onStale(stale, timestamp);
					}
				});
			}
				
		}
		
		TaskHandle task = null;
		
		if (startLoad)
		{
			// Fetches through fetchByKey and converts the raw result with store, which stamps it
			// and caches it under the requested key.
			LoadOperation<Holder<T>, T> operation
				= new LoadOperation<Holder<T>, T>(
						this.context, this.environment, listener)
					{
						@Override
						protected TaskHandle startAsync(TaskCallback<T> callback)
						{
							return KeyedLoader.this.fetchByKey(key, callback);
						}

						@Override
						protected Holder<T> convert(T raw) {
							
							return KeyedLoader.this.store(key, raw);
						}
					};
			// Immediate only when the caller forces a fresh load and refresh has not been
			// disabled.
			operation.setImmediate(this.refreshAllowed && isFresh);
			
			task = operation.execute();
		}
		
		return task;
	}
	


	public final TaskHandle refreshEntity(final T entity, final LoadListener<Holder<T>> listener) {

		// fetchEntity and resolve work on a copy, so the caller's entity object is not passed to
		// them.
		@SuppressWarnings("unchecked")
		final T copy = (T) entity.copy();
		
		ChainedLoadOperation<Holder<T>, T, Void> chain
			= new ChainedLoadOperation<Holder<T>, T, Void>(
					this.context, this.environment, listener)
				{
					@Override
					protected TaskHandle startFirst(TaskCallback<T> callback) {
						
						return KeyedLoader.this.fetchEntity(copy, callback);
					}
				
					@Override
					protected Holder<T> convertFirst(T result) {

						return KeyedLoader.this.resolve(copy, result);
					}
			};

		chain.setAutoFinish(this.refreshAllowed);
		
		return chain.start();
	}

}
