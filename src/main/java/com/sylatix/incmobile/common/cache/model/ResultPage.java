/*
 * A Page of Holders built by the paged loaders, with a more-records flag and a total count;
 * trimmed pages set the count to -1. copy makes a new list holding the same Holder objects, so
 * entries are shared but list edits are not. clone returns copy.
 */
package com.sylatix.incmobile.common.cache.model;

import java.util.ArrayList;
import java.util.List;

public final class ResultPage<T> implements Page<Holder<T>>, Cloneable{

	private List<Holder<T>> items;
	private boolean hasMore;
	private int totalCount = -1;
	
	public ResultPage(List<Holder<T>> items, boolean hasMore, int totalCount)
	{
		// A null list becomes an empty one, so getEntries never returns null.
		this.items = items == null ? new ArrayList<Holder<T>>() : items;
		this.hasMore = hasMore;
		this.totalCount = totalCount;
	}
	
	/**
	 * Returns the live list, the same one getItems returns, so changes to it show in this page.
	 */
	public final List<Holder<T>> getEntries() {
		return items;
	}

	@Override
	public final List<Holder<T>> getItems() {
		return items;
	}

	@Override
	public final int getSize() {
		return this.items.size();
	}
	
	@Override
	public final boolean hasMore() {
		return hasMore;
	}

	@Override
	public final int getTotalCount()
	{
		return this.totalCount;
	}
	
	public final ResultPage<T> copy()
	{
		try
		{
			@SuppressWarnings("unchecked")
			ResultPage<T> copy = (ResultPage<T>)super.clone();
			copy.items = new ArrayList<Holder<T>>(this.items);
			return copy;
		}
		catch (CloneNotSupportedException ex)
		{
			// shouldn't happen
			throw new IllegalStateException();
		}
	}
	
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}
}
