package com.brasavia.android.module.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RomanNumeralTest {
    @Test
    public void convertsBothWays() {
        assertEquals(1994, new RomanNumeral("MCMXCIV").toInt());
        assertEquals(4, new RomanNumeral("IV").toInt());
        assertEquals("XIV", new RomanNumeral(14).toString());
        assertEquals("MMMCMXCIX", new RomanNumeral(3999).toString());
        // getNextShownPage: "IX" is followed by "X"
        assertEquals("X", new RomanNumeral(new RomanNumeral("IX").toInt() + 1).toString());
    }

    @Test
    public void rejectsEmptyAndInvalidInput() {
        for (String bad : new String[]{"", "IIII", "A1"}) {
            try {
                new RomanNumeral(bad);
                fail("accepted " + bad);
            } catch (NumberFormatException expected) {
            }
        }
        try {
            new RomanNumeral(0);
            fail("accepted 0");
        } catch (NumberFormatException expected) {
        }
    }
}
