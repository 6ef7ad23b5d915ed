package com.sylatix.incmobile.common.util;

public final class ObjectUtils {

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    public static boolean equalsNullSafe(Object thisObject, Object otherObject) {
        return (thisObject == null && otherObject == null)
                || (thisObject != null && thisObject.equals( otherObject ) );
    }

}
