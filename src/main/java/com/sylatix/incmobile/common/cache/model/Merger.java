package com.sylatix.incmobile.common.cache.model;

/**
 * Implementations fold previous into incoming; nothing is returned.
 */
public interface Merger<T> {
	void merge(T incoming, T previous);
}
