/*
 * Null-tolerant string helpers: null becomes "", and blank means null, empty or whitespace-only.
 */
package com.sylatix.incmobile.common.util;

import android.text.TextUtils;

import java.util.Locale;

public final class StringUtils {

    public static String nonNull( String value ) {
        return value == null ? "" : value;
    }

    public static boolean isBlank( CharSequence value ) {
        // trim drops every leading and trailing character up to a space, so "  \t" is blank.
        return TextUtils.isEmpty( value ) || TextUtils.isEmpty( value.toString().trim() );
    }

    public static String toUpper( String value ) {
        return nonNull( value ).toUpperCase( Locale.getDefault() );
    }

    public static String safeSubstring( String string, int from, int to ) {
        int strLength = string.length();
        // Only clamps indexes that run past the end: ("abc", 1, 10) gives "bc".
        return string.substring( from > strLength ? strLength : from, to > strLength ? strLength : to );
    }

}
