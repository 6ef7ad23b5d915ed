/*
 * Mutable box for one value; the loaders return cached items wrapped in these.
 */
package com.sylatix.incmobile.common.cache.model;

public final class Holder<T>{

	private T value;
	
	public Holder(T value)
	{
		this.value = value;
	}

	public final T getValue() {
		return value;
	}

	public final void setValue(T value) {
		this.value = value;
	}
}
