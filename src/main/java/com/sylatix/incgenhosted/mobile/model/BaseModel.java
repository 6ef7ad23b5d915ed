/*
 * Base for serializable API models, with a label and shallow copying: clone and copy both end in
 * Object.clone, so subclasses holding lists override copy to duplicate them.
 */
package com.sylatix.incgenhosted.mobile.model;

import java.io.Serializable;

/**
 * API model base class with support for cloning.
 */
public abstract class BaseModel implements Serializable, Cloneable {
    private String label;

    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    /**
     * Shallow copy.
     */
    public BaseModel copy() {
        try {
            return (BaseModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while this class implements Cloneable.
            throw new IllegalStateException(); // shouldn't happen
        }
    }
}
