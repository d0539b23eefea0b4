/*
 * Checks getNextShownPage, which gives the label of the page after a given one: decimal and Roman
 * labels move on by one, and labels it cannot parse give an empty string.
 */
package com.lorsavan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedFunctionsTest {
    /** The label on a double truck's right half (ThumbnailMode); "" leaves it blank. */
    @Test
    public void nextShownPageAdvancesNumbersAndRomanNumeralsElseGivesEmpty() {
        assertEquals("13", SharedFunctions.getNextShownPage("12"));
        assertEquals("A010", SharedFunctions.getNextShownPage("A09"));
        // Roman labels go through RomanNumeral both ways.
        assertEquals("X", SharedFunctions.getNextShownPage("IX"));
        // MCMXCIV is 1994, so the next label is 1995, written MCMXCV.
        assertEquals("MCMXCV", SharedFunctions.getNextShownPage("MCMXCIV"));
        // RomanNumeral throws on an empty, malformed or non-Roman label.
        for (String label : new String[]{"", "IIII", "Ab"})
            assertEquals(label, "", SharedFunctions.getNextShownPage(label));
    }
}
