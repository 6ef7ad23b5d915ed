/*
 * Reads the field's text as a BigDecimal and checks it against the whole-number rule and the
 * optional limits, then reports the message to an ErrorListener. A TextWatcher rechecks after
 * every edit but reports only when the message differs from lastError, while validateInput reports
 * even an unchanged message. The setters for currency, decimals and default amount rebuild the
 * hint, and setAllowDecimals also switches the keyboard type. The limit setters only store their
 * value, so a new limit takes effect at the next edit or validation.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.CurrencyFormats;
import com.sylatix.incmobile.common.util.ObjectUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * A number field holding an amount of money. An empty field holds no amount (null); a filled one
 * must be whole unless decimals are allowed and lie between the minimum and maximum amounts.
 * Errors go to the {@link ErrorListener}.
 */
public class AmountEditText extends EditText {

    /**
     * Told the field's error message; null once the amount is valid again.
     */
    public interface ErrorListener {
        void onErrorChanged(String message);
    }

    private Currency currency;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private boolean allowDecimals = false;
    private BigDecimal defaultAmount;
    private boolean defaultAmountEnabled = true;
    private ErrorListener errorListener;
    /**
     * The message last passed to reportError, or null for none; the watcher compares against it so
     * it can skip repeats.
     */
    private String lastError;

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateInputType();
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // Only a change of the message is reported while typing.
                String error = findError();
                if (!ObjectUtils.equalsNullSafe(error, lastError)) {
                    reportError(error);
                }
            }
        });
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
        updateHint();
    }

    /**
     * Shows the amount, or empties the field for null. Without decimals the amount is cut to
     * whole units, e.g. 150.75 shows as 150.
     */
    public void setAmount(BigDecimal amount) {
        if (amount == null) {
            setText("");
        } else {
            // ROUND_DOWN rounds toward zero, so -150.75 shows as -150; the setText call fires the
            // watcher, which rechecks the new text.
            setText((allowDecimals ? amount : amount.setScale(0, BigDecimal.ROUND_DOWN)).toPlainString());
        }
    }

    /**
     * The amount typed, or null when the field holds no number.
     */
    public BigDecimal getAmount() {
        // A locale's decimal comma is read as a point.
        String text = getText().toString().trim().replace(',', '.');
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // e.g. "12,50" arrives here as "12.50" and gives 12.50 with scale 2.
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            // e.g. a lone decimal point: no amount yet
            return null;
        }
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
        updateInputType();
        updateHint();
    }

    /**
     * The amount offered as an example in the empty field's hint.
     */
    public void setDefaultAmount(BigDecimal defaultAmount) {
        this.defaultAmount = defaultAmount;
        updateHint();
    }

    public void setDefaultAmountEnabled(boolean defaultAmountEnabled) {
        this.defaultAmountEnabled = defaultAmountEnabled;
        updateHint();
    }

    /**
     * The listener is told at once of an error the field already has.
     */
    public void setErrorListener(ErrorListener errorListener) {
        // Only a non-null error is reported here, so a listener added to a valid field is not
        // called.
        this.errorListener = errorListener;
        String error = findError();
        if (error != null) {
            reportError(error);
        }
    }

    /**
     * True when the field is empty or its amount is of the allowed form and lies within the limits.
     */
    public boolean isValid() {
        return findError() == null;
    }

    /**
     * Checks the amount and tells the listener the current error, changed or not.
     */
    public void validateInput() {
        reportError(findError());
    }

    private void reportError(String error) {
        lastError = error;
        if (errorListener != null) {
            errorListener.onErrorChanged(error);
        }
    }

    private String findError() {
        BigDecimal amount = getAmount();
        if (amount != null) {
            // Scale counts the digits typed after the point, so "12.5" and even "12.0" fail when
            // decimals are not allowed, while "12" passes; the checks run in order and only the
            // first failure is returned.
            if (!allowDecimals && amount.scale() > 0) {
                return getContext().getString(ResourceIds.StringIds.amount_edit_example, getFormat(false).format(amount));
            }
            // compareTo ignores scale, so 10.00 is not below a minimum of 10; with a minimum of
            // 10, "5" gives the too-small message with the minimum formatted.
            if (minAmount != null && amount.compareTo(minAmount) < 0) {
                return getContext().getString(ResourceIds.StringIds.amount_edit_too_small, getFormat(true).format(minAmount));
            }
            if (maxAmount != null && amount.compareTo(maxAmount) > 0) {
                return getContext().getString(ResourceIds.StringIds.amount_edit_too_large, getFormat(true).format(maxAmount));
            }
        }
        return null;
    }

    private NumberFormat getFormat(boolean withDecimals) {
        // Without a currency a plain number format is used; with one, the whole format drops
        // decimals and the other keeps them.
        if (currency == null) {
            return NumberFormat.getNumberInstance();
        }
        return withDecimals ? CurrencyFormats.getCurrencyFormat(currency) : CurrencyFormats.getWholeCurrencyFormat(currency);
    }

    private void updateInputType() {
        // The decimal flag is set only when decimals are allowed, so the keyboard offers a decimal
        // point only then.
        setInputType(InputType.TYPE_CLASS_NUMBER | (allowDecimals ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    private void updateHint() {
        // The hint needs both a default amount and the enabled flag; if either is missing, the
        // hint is cleared.
        if (defaultAmountEnabled && defaultAmount != null) {
            setHint(getContext().getString(ResourceIds.StringIds.amount_edit_example, getFormat(allowDecimals).format(defaultAmount)));
        } else {
            setHint(null);
        }
    }
}
