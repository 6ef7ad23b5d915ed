/*
 * An item the loaders cache: keyed, stamped with a context, tested against a CompositeKey filter,
 * dated by its last update, and copyable.
 */
package com.sylatix.incmobile.common.cache.model;

import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;

import java.io.Serializable;
import java.util.Date;

public interface CachedItem<K> extends Keyed<K>, Serializable, Cloneable {
	void setContext(Timestamp context);

	boolean matches(CompositeKey filter);

	Date getLastUpdated();

	Timestamp getContext();

	CachedItem<K> copy();
}
