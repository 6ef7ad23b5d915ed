/*
 * Input filter that removes the characters listed in isAllowedChar from entered text and caps the
 * field at 25 characters. Returning null accepts the edit unchanged; otherwise the returned text
 * replaces the inserted range.
 */
package com.sylatix.incgenhosted.mobile.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public final class SafeTextFilter implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered = null;
        // Room left for the insert: 25 minus the text that stays after the replaced range is
        // removed. With dest at 20 chars and 2 chars being replaced, this is 25 - 20 + 2 = 7.
        int postLength = 25 - dest.length() + dend - dstart;
        int i;

        // Find the first disallowed character, if any.
        for (i = start; i < end && isAllowedChar(source.charAt(i)); i++) {
            // Don't need a body.
        }
        final int illegalLoc = i < end ? i : -1;

        if (illegalLoc != -1) {
            // A single disallowed character, or no room at all, rejects the edit by returning an
            // empty string.
            if (end - start != 1 && postLength != 0) {
                // Replace the whole entry operation with one remapped to get rid of the dodgy chars.
                SpannableStringBuilder ssb = new SpannableStringBuilder(source, start, end);
                int dstStart = illegalLoc - start;
                // Walks backwards so deletions do not shift indices not yet visited, and stops at
                // the first bad index because everything before it passed.
                for (int j = ssb.length() - 1; j >= dstStart; j--) {
                    if (!isAllowedChar(ssb.charAt(j))) {
                        ssb.delete(j, j + 1);
                    }
                }
                // trim it if possible
                if (ssb.length() > postLength) {
                    // For example, pasting "a<bc" with 2 chars of room leaves "abc", which is
                    // trimmed to "ab".
                    ssb.delete(postLength, ssb.length());
                }
                filtered = ssb.toString();
            }
            else {
                filtered = "";
            }
        }
        else {
            // All characters are allowed here, so only length can force a replacement.
            if (end - start > postLength) {
                if (postLength == 0) {
                    filtered = "";
                }
                else {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(source, start, end);
                    ssb.delete(postLength, ssb.length());
                    filtered = ssb.toString();
                }
            }
        }
        return filtered;
    }


    private static boolean isAllowedChar(char c) {
        return "<>;\\\"&!".indexOf(c) == -1;
    }

}
