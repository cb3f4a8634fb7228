/*
 * Parses numeric strings and formats them as locale currency, as fixed one- or two-decimal text,
 * or as short M/B/T magnitudes; parse failures become "N/A" or, in one method, the input itself.
 * The two fixed-decimal formatters use US symbols so the decimal separator is always a dot, and
 * they are static and shared by every caller.
 */
package com.alsabex.utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyConverter {
    static final long MILLION = 1000000L;
    static final long BILLION = 1000000000L;
    static final long TRILLION = 1000000000000L;
    public static DecimalFormat oneDigitFormatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    public static DecimalFormat twoDigitFormatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    public static DecimalFormat currencyFormatter = new DecimalFormat("#,#0.0");

    public static String displayCurrency(String num, Locale myLocale) {
        Double aDouble;
        try {
            aDouble = Double.parseDouble(num);
             // For example "1234.5" with Locale.US formats as "$1,234.50".
             NumberFormat fmt = NumberFormat.getCurrencyInstance(myLocale);
            return fmt.format(aDouble);
        } catch (NumberFormatException nfe) {
           return "N/A";
        }
    }

    public static String displayCurrencyNoSign(String num, Locale myLocale) {
        Double aDouble;
        try {
            aDouble = Double.parseDouble(num);
            // Grouping and decimal symbols come from the default locale, not from myLocale.
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
            decimalFormat.setMaximumFractionDigits( 2);
            return decimalFormat.format(aDouble);
        } catch (NumberFormatException nfe) {
            return "N/A";
        }
    }

    public static String displayFormatDecimal(Double d) {
        try {
            twoDigitFormatter.setMaximumFractionDigits(2);
            return twoDigitFormatter.format(d);
        } catch (NumberFormatException nfe) {
            return "N/A";
        }
    }

    public static String displayFormatOneDecimal(Double d) {
        try {
            oneDigitFormatter.setMaximumFractionDigits(1);
            return oneDigitFormatter.format(d);
        } catch (NumberFormatException nfe) {
            return "N/A";
        }
    }

    public static String displayFormatDecimal(String num) {
        Double aDouble;
        try {
            aDouble = Double.parseDouble(num);

            twoDigitFormatter.setMaximumFractionDigits(2);
            return twoDigitFormatter.format(aDouble);
        } catch (NumberFormatException nfe) {
            // Unlike the other methods, unparsable input is returned unchanged rather than as
            // "N/A".
            return num;
        }
    }

    /**
     * Used as a guard so truncateNumber(String) parses only numeric text.
     */
    public static boolean isDouble(String num) {
        try {
            Double.parseDouble(num);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Division is not rounded: 1,234,567 gives "1.234567M", and 500 gives "500.0".
     */
    public static String truncateNumber(double number) {
        if (number < MILLION)
            return String.valueOf(number);
        if (number < BILLION)
            return number / MILLION + "M";
        if (number < TRILLION)
            return number / BILLION + "B";
        return number / TRILLION + "T";
    }

    public static String truncateNumber(String strNum) {
        Double bil;
        String disp="";
        if (isDouble(strNum)) {
            bil = Double.parseDouble(strNum);
            // Each branch rounds to one decimal, so "1234567" gives "1.2M" and "2500000000" gives
            // "2.5B"; values from a trillion upward all use T.
            if (bil < MILLION)
                disp=displayFormatOneDecimal(bil);
            else if (bil < BILLION)
                disp=displayFormatOneDecimal(bil / MILLION) + "M";
            else if (bil < TRILLION)
                disp=displayFormatOneDecimal(bil / BILLION) + "B";
            else
                disp=displayFormatOneDecimal(bil / TRILLION) + "T";

            return disp;

        }
        return "N/A";
    }
}
