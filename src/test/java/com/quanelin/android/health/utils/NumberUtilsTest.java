package com.quanelin.android.health.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void enteredTextThatIsNoNumberCountsAsZero() {
        // Surrounding spaces are ignored. Empty text, text with a letter, and null all give 0.
        assertEquals(120, NumberUtils.toInt(" 120 "));
        assertEquals(0, NumberUtils.toInt(""));
        assertEquals(0, NumberUtils.toInt("12a"));
        assertEquals(5.6, NumberUtils.toDouble("5.6"), 0);
        assertEquals(0, NumberUtils.toDouble(null), 0);
    }

    @Test
    public void roundKeepsOneDecimalHalfUp() {
        // |60 - 66.0| / 60 × 100 = 10.0. 1456.65 rounds half up to 1456.7, and 22.349 only to
        // 22.3.
        assertEquals(10.0, NumberUtils.round(Math.abs(60 - 66.0) / 60 * 100), 0);
        assertEquals(1456.7, NumberUtils.round(1456.65), 0);
        assertEquals(22.3, NumberUtils.round(22.349), 0);
    }
}
