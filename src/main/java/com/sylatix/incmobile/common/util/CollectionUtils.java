/*
 * Returns the first element in iteration order; an empty collection throws NoSuchElementException.
 */
package com.sylatix.incmobile.common.util;

import java.util.Collection;

public final class CollectionUtils {

    public static <T> T first( Collection<T> collection ) {
        return collection.iterator().next();
    }

}
