package com.ralvadex.miscroutines;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class Localization {

    public static double parseLocalizedDouble(String doubleString) throws NumberFormatException {
        NumberFormat numberFormat = NumberFormat.getInstance();
        boolean failed = false;

        // First try to parse the simple case
        String newDoubleString = doubleString.replace('e', 'E');
        // An explicit exponent sign becomes a leading zero in the exponent, so "1.5e+3" parses as
        // "1.5E03", giving 1500.0. A null string throws NullPointerException here.
        newDoubleString = newDoubleString.replace('+', '0');
        double retval = Double.NaN;
        try {
            retval = Double.parseDouble(newDoubleString);
        } catch (NumberFormatException nfe) {
            //  failure is OK, fall back to the localized parser
            failed = true;
        }

        if (false == failed) {
    //  The simple case worked!
    //  Return the value
            return retval;
        }

        try {
            // This falls back to the default locale's format, so "1,5" in a comma-decimal locale
            // gives 1.5. Text left over after the number fails, as it does in the simple case.
            ParsePosition position = new ParsePosition(0);
            Number n = numberFormat.parse(newDoubleString, position);
            if (n == null || position.getIndex() < newDoubleString.length())
                throw new ParseException(newDoubleString, position.getIndex());
            return n.doubleValue();
        }
        catch (ParseException pe) {
            throw new NumberFormatException("Cannot parse number [" + doubleString + "]");
        }
    }

}
