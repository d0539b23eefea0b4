/*
 * Holds a positive int and converts between it and its Roman spelling. Both directions walk the
 * VALUES/LETTERS table greedily from the largest entry. The string constructor accepts its input
 * only when printing the sum back gives exactly the same string.
 */
package com.brasavia.android.module.object;

/**
 * A page label written as a Roman numeral. Both constructors throw NumberFormatException for an
 * empty or malformed numeral and for values below 1.
 */
public class RomanNumeral {
    /**
     * VALUES and LETTERS pair up by index and run from largest to smallest, with the subtractive
     * pairs included; both loops depend on that order.
     */
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] LETTERS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private final int value;

    public RomanNumeral(int arabic) {
        if (arabic < 1)
            throw new NumberFormatException("No Roman numeral for " + arabic);
        value = arabic;
    }

    public RomanNumeral(String roman) {
        int sum = 0;
        int at = 0;
        // Trace for "XIV": X matches at 0 (sum 10), then IV matches at 1 (sum 14), which prints
        // back as "XIV". "XZ" sums to 10 and prints as "X", so trailing characters are rejected,
        // and lowercase "xiv" sums to 0. A null string throws NullPointerException here.
        for (int i = 0; i < VALUES.length; i++) {
            while (roman.startsWith(LETTERS[i], at)) {
                sum += VALUES[i];
                at += LETTERS[i].length();
            }
        }
        value = sum;
        // Only the usual spelling of a value counts: "", "IIII", "VX" and "IC" are rejected.
        if (value == 0 || !toString().equals(roman))
            throw new NumberFormatException("Not a Roman numeral: \"" + roman + "\"");
    }

    public int toInt() {
        return value;
    }

    @Override
    public String toString() {
        // There is no upper bound: 4000 prints as "MMMM".
        StringBuilder roman = new StringBuilder();
        int rest = value;
        for (int i = 0; i < VALUES.length; i++) {
            while (rest >= VALUES[i]) {
                roman.append(LETTERS[i]);
                rest -= VALUES[i];
            }
        }
        return roman.toString();
    }
}
