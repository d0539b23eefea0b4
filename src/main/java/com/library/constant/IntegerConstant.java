/*
 * Shared integers; DEFAULT_TIMEOUT evaluates to 60 * 1000 = 60000.
 */
package com.library.constant;

public class IntegerConstant {
    public final static int XHDPI = 320;
    public static final int DEFAULT_TIMEOUT = 60 * 1000;
    public static final int TOTAL_ATTEMPTS = 3;
}
