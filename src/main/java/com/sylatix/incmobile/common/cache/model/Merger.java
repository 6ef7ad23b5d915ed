package com.sylatix.incmobile.common.cache.model;

/**
 * Implementations fold entity into existing; nothing is returned.
 */
public interface Merger<T> {
	void merge(T existing, T entity);
}
