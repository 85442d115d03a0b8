package com.quanelin.android.health.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils2Test {

    @Test
    public void ageCountsOnlyBirthdaysAlreadyReached() throws Exception {
        // A birthday exactly 30 years ago counts as 30. Moving it one day later means it has not
        // been reached yet, so 29.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -30);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(30, DateUtils2.getAge(day.format(c.getTime())));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtils2.getAge(day.format(c.getTime())));
    }

    @Test
    public void pickedDatesAreCheckedAgainstToday() {
        Calendar c = Calendar.getInstance();
        // Month and day are unpadded, e.g. "2018-7-5", as formatDate accepts.
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        // Today itself is not after today.
        assertFalse(DateUtils2.isAfterToday(today));
        assertTrue(DateUtils2.isAfterToday(tomorrow));
        assertEquals("2018-07-05", DateUtils2.formatDate("2018-7-5"));
    }

    @Test
    public void sedentaryEndMustBeOneFrequencyAfterStart() {
        // With frequency 2, an end exactly 2 hours after the start passes, and 9:59 is one minute
        // short.
        assertTrue(DateUtils2.isValidTimeRange(2, "8:00", "10:00"));
        assertFalse(DateUtils2.isValidTimeRange(2, "8:00", "9:59"));
        // An end before the start fails, so a range never crosses midnight.
        assertFalse(DateUtils2.isValidTimeRange(1, "18:00", "8:00"));
    }
}
