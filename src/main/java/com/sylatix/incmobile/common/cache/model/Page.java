/*
 * A page of items with a more-records flag, a total count and a size.
 */
package com.sylatix.incmobile.common.cache.model;

import java.util.List;

public interface Page<T> {
	List<T> getItems();

	boolean hasMore();

	int getTotalCount();

	int getSize();
}
