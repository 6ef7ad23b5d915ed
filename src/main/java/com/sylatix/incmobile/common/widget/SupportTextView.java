/*
 * Adds all-caps and underline attributes to TextView, read once from the SupportTextView styleable
 * in the attribute-aware constructors. After each text change the text is re-cased to upper case
 * when allCaps is on, and plain text is wrapped in an italic span when the typeface is italic.
 * Both steps call setText, which re-enters onTextChanged. The re-entry ends because upper-cased
 * text has no lower-case letters and spanned text skips the italic step.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylatix.incmobile.common.resources.ResourceIds;

import java.util.Locale;

/**
 * A text view, which supports allCaps.
 */
public class SupportTextView extends TextView {
    /**
     * False when built with the context-only constructor, since no attributes are read there.
     */
    private boolean allCaps;

    public SupportTextView(Context context) {
        super(context);
    }

    public SupportTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SupportTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(
                attrs, ResourceIds.StyleableIds.SupportTextView);
        // index 0: all caps, index 1: underline
        allCaps = array.getBoolean(0, false);
        boolean underline = array.getBoolean(1, false);
        // The TypedArray must be recycled once both values are read.
        array.recycle();

        if (allCaps) {
            applyAllCaps();
        }
        if (underline) {
            // Adds the underline flag while keeping the other paint flags.
            setPaintFlags((getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Re-cases text set later through setText, not only the initial XML text.
        if (allCaps) {
            applyAllCaps();
        }

        // apply an italic span when the typeface is italic
        if (!TextUtils.isEmpty(text) && !(text instanceof Spanned)
                && getTypeface() != null
                && getTypeface().getStyle() == Typeface.ITALIC) {
            // The wrapped SpannableString is Spanned, so the nested onTextChanged call skips this
            // branch.
            StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
            SpannableString italicText = new SpannableString(text);
            italicText.setSpan(italicSpan, 0, text.length(), 0);
            setText(italicText);
        }
    }

    /**
     * Scans first so that text already in upper case is left alone, which ends the setText
     * recursion.
     */
    private void applyAllCaps() {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            int length = text.length();
            boolean hasLowerCase = false;
            for (int i = 0; i < length; i++) {
                char charAt = text.charAt(i);
                if (Character.isLowerCase(charAt)) {
                    hasLowerCase = true;
                    break;
                }
            }
            if (hasLowerCase) {
                // Upper-cases with the device's default locale.
                String allCap = text.toString().toUpperCase(Locale.getDefault());
                if (text instanceof Spanned) {
                    SpannableString spannedString = new SpannableString(allCap);
                    // Copies all spans from the original onto the upper-cased string at the same
                    // offsets, so styling such as the italic span survives.
                    TextUtils.copySpansFrom((Spanned) text, 0, length, null, spannedString, 0);
                    setText(spannedString);
                } else {
                    setText(allCap);
                }
            }
        }
    }
}
