/*
 * A no-argument action that can be handed to a CallbackRegistry.
 */
package com.sylatix.incmobile.common.cache.loader;

public interface Callback {
	void invoke();
}
