/*
 * Wraps one string as a LoadKey. Its key string is the runtime class's simple name, an equals sign
 * and the value, so a TextKey for abc gives TextKey=abc and each subclass gets its own prefix.
 */
package com.sylatix.incmobile.common.cache.loader;

import android.text.TextUtils;

import com.sylatix.incmobile.common.util.StringUtils;

public class TextKey implements LoadKey {
    private static final long serialVersionUID = 7878400857759808392L;

    private final String value;

    public TextKey(String value) {
        this.value = StringUtils.nonNull(value);

    }

    public final String getValue() {
        return value;
    }

    @Override
    public final String getKey() {
        return getClass().getSimpleName() + '=' + value;
    }

    @Override
    public final LoadKey copy() {
        return copyInstance();
    }

    private TextKey copyInstance() {
        try {
            return (TextKey) super.clone();
        } catch (CloneNotSupportedException shouldNotHappen) {
            throw new IllegalStateException();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyInstance();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Any TextKey subclass with the same value counts as equal, though getKey still differs by
        // class name.
        return o instanceof TextKey && TextUtils.equals(value, ((TextKey)o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
