/*
 * Builds default-locale currency formats for a chosen currency that parse to BigDecimal and keep
 * only the positive subpattern. The whole-unit variant reuses getCurrencyFormat and then drops the
 * fraction digits.
 */
package com.sylatix.incmobile.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;

public final class CurrencyFormats {
    public static NumberFormat getCurrencyFormat( Currency currency ) {
        NumberFormat format = NumberFormat.getCurrencyInstance();

        //Set the selected currency
        format.setCurrency( currency );

        // If the locale's instance is not a DecimalFormat, it is returned with only the currency
        // set.
        if ( format instanceof DecimalFormat ) {
            ( (DecimalFormat)format ).setParseBigDecimal( true );

            // Make sure there's no negative/positive pattern in the format
            String pattern = ( (DecimalFormat)format ).toPattern();
            // A ';' splits positive and negative subpatterns, so "¤#,##0.00;(¤#,##0.00)" becomes
            // "¤#,##0.00" and negatives then get the locale's minus sign in front of the positive
            // form.
            int patternCut = pattern.indexOf( ';' );
            if ( patternCut >= 0 ) {
                pattern = pattern.substring( 0, patternCut );
            }
            ( (DecimalFormat)format ).applyPattern( pattern );
        }

        return format;
    }

    public static NumberFormat getCurrencyFormatWithSymbol( Currency currency, String symbol ) {
        NumberFormat format = NumberFormat.getCurrencyInstance();

        //Set the selected currency
        format.setCurrency( currency );

        if ( format instanceof DecimalFormat ) {
            ( (DecimalFormat)format ).setParseBigDecimal( true );

            //Set the currency symbol
            DecimalFormatSymbols symbols = ( (DecimalFormat)format ).getDecimalFormatSymbols();
            // getDecimalFormatSymbols returns a copy, so the changed symbols take effect only
            // through the setDecimalFormatSymbols call below.
            symbols.setCurrencySymbol( symbol );
            ( (DecimalFormat)format ).setDecimalFormatSymbols( symbols );

            // Make sure there's no negative/positive pattern in the format
            String pattern = ( (DecimalFormat)format ).toPattern();
            int patternCut = pattern.indexOf( ';' );
            if ( patternCut >= 0 ) {
                pattern = pattern.substring( 0, patternCut );
            }
            ( (DecimalFormat)format ).applyPattern( pattern );
        }

        return format;
    }

    public static NumberFormat getWholeCurrencyFormat( Currency currency ) {
        NumberFormat format = getCurrencyFormat( currency );
        // With zero fraction digits the default HALF_EVEN rounding formats 12.50 as 12 and 13.50
        // as 14.
        if ( format instanceof DecimalFormat ) {
            ( (DecimalFormat)format ).setMaximumFractionDigits( 0 );
        }
        return format;
    }

    public static boolean isPositive( BigDecimal amount ) {
        // Null and zero both give false.
        return amount != null && amount.signum() > 0;
    }

}
