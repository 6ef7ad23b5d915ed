package com.sylatix.incmobile.common.util;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Appends one input filter to an EditText without dropping the filters it already has.
 */
public final class InputFilters {

    /**
     * Adds the filter after the field's existing ones (e.g. a maxLength from the layout), which
     * stay in force.
     */
    public static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] filters = editText.getFilters();
        // A new array one slot longer is needed because setFilters replaces the whole set; the new
        // filter goes in the last slot and so runs after the existing ones.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = filter;
        editText.setFilters(newFilters);
    }

}
