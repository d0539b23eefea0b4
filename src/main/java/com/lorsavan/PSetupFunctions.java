/*
 * Push counts as enabled when GCMEnabled or ADMEnabled reads exactly "1"; PSetup must be
 * initialised first.
 */
package com.lorsavan;

public class PSetupFunctions {
    
    public static boolean pushAreEnabled () {
        return "1".equals(PSetup.getInstance().get("GCMEnabled")) || "1".equals(PSetup.getInstance().get("ADMEnabled"));
    }
    
}
