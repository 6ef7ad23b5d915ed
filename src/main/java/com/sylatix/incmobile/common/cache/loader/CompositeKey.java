/*
 * Builds a composite cache key from typed LoadKey parts and flattens it with toKeyString into a
 * '$'-joined string, which PagedLoader embeds in its store keys. Parts are looked up, replaced and
 * removed by class using isInstance, so a part of a subclass also answers for its supertype. Each
 * lookup acts on the first matching part in insertion order. copy and clone produce deep copies
 * through LoadKey.copy.
 */
package com.sylatix.incmobile.common.cache.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class CompositeKey implements Serializable, Cloneable{
	
	private static final long serialVersionUID = -3896976422743413724L;
	
	/**
	 * Insertion order is kept, and it fixes the order of segments in toKeyString.
	 */
	private List<LoadKey> parts = new ArrayList<LoadKey>();
	
	public CompositeKey(LoadKey... parts)
	{
		this.parts.addAll(Arrays.asList(parts));
	}
	
	@SuppressWarnings("unchecked")
	public final <T extends LoadKey> T getPart(Class<T> type)
	{
		T part = null;
		
		for (LoadKey key : this.parts)
			if (type.isInstance(key))
			{
				part = (T)key;
				break;
			}
		
		return part;
	}
	
	/**
	 * Returns false only when an existing part of this type equals the new one. A differing part
	 * is removed and the new one appended, so a replaced part moves to the last segment of
	 * toKeyString.
	 */
	public final <T extends LoadKey> boolean setPart(Class<T> type, T part)
	{
		boolean changed = true;
		
		T existingPart = this.getPart(type);
		if (existingPart == null)
			this.parts.add(part);
		else
		{
			if (existingPart.equals(part))
				changed = false;
			else
			{
				this.removePart(type);
				this.parts.add(part);
			}
		}
		
		return changed;
	}
	
	public final <T extends LoadKey> boolean removePart(Class<T> type)
	{
		boolean removed = false;
		
		for (Iterator<LoadKey> i = this.parts.iterator(); i.hasNext(); )
		{
			if (type.isInstance(i.next()))
			{
				i.remove();
				removed = true;
				break;
			}
		}
		
		return removed;
	}

	public final boolean isEmpty()
	{
		return this.parts.isEmpty();
	}
	
	public final String toKeyString() {
		
		String key = "";
		if (!this.isEmpty())
		{
			StringBuilder builder = new StringBuilder();
			for (LoadKey part : this.parts)
				builder.append(part.getKey()).append('$');
			
			// The builder adds '$' after every part and the substring drops the final one.
			// Example: parts with keys "a" and "7" give "a$7"; with no parts the result is the
			// empty string.
			key = builder.substring(0, builder.length() - 1);
		}
		
		return key;
	}
	
	public final CompositeKey copy()
	{
		try
		{
			CompositeKey copy = (CompositeKey)super.clone();
			
			// super.clone copies fields shallowly, so parts gets a new list of copied parts;
			// otherwise both keys would share and mutate one list.
			copy.parts = new ArrayList<LoadKey>(this.parts.size());
			for (LoadKey part : this.parts)
				copy.parts.add(part.copy());
			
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
