/*
 * One serializable, copyable component of a CompositeKey, which contributes its getKey string.
 */
package com.sylatix.incmobile.common.cache.loader;

import java.io.Serializable;

public interface LoadKey extends Serializable, Cloneable {
	String getKey();
	LoadKey copy();
}
