/*
 * Tests FunUtils helpers that turn epoch-second strings into relative-time labels and formatted
 * dates, format and compute distances, and guard against double clicks. The double-click guard
 * keeps its last-click time between calls, so the order of calls in that test matters.
 */
package com.soltetec.im.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class FunUtilsTest {

    /**
     * Returns an epoch-seconds string for a moment the given number of seconds ago. Callers add 10
     * s so each case lands inside its unit. For example, 5 * 60 + 10 = 310 s reads as 5 minutes.
     */
    private static String secondsAgo(long seconds) {
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void timeSinceIsJustNowMinutesHoursOrDays() {
        assertEquals("刚刚", FunUtils.getDateSub(secondsAgo(10)));
        assertEquals("5m前", FunUtils.getDateSub(secondsAgo(5 * 60 + 10)));
        assertEquals("3h前", FunUtils.getDateSub(secondsAgo(3 * 3600 + 10)));
        assertEquals("2d前", FunUtils.getDateSub(secondsAgo(2 * 86400 + 10)));
    }

    @Test
    public void formatsDateAndDistance() {
        long seconds = 1700000000L;
        // The expected text is built with the same pattern and the JVM's default time zone rather
        // than hard-coded, so it does not depend on where the test runs.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
        assertEquals(expected, FunUtils.formatDate(String.valueOf(seconds)));
        assertEquals("", FunUtils.formatDate("not a time"));

        // 999.9 m stays in metres and is cut to 999, not rounded to 1000. 1500 m gives two
        // decimals, 1.50 km. 12300 m gives one decimal, 12.3 km. String.format uses the default
        // locale, so the decimal separator matches the code under test.
        assertEquals("999m", FunUtils.FormatDistance(999.9));
        assertEquals(String.format("%.2f", 1.5) + "km", FunUtils.FormatDistance(1500));
        assertEquals(String.format("%.1f", 12.3) + "km", FunUtils.FormatDistance(12300));
        // one degree of latitude on the equator is about 111.3 km
        assertEquals(111319, FunUtils.GetDistance(0, 0, 1, 0), 1);
    }

    @Test
    public void aSecondClickWithin800msIsFast() throws Exception {
        // Sleeping past the 800 ms window first clears any click left over from an earlier call,
        // so the first call is the slow one.
        Thread.sleep(900);
        assertFalse(FunUtils.isFastDoubleClick());
        assertTrue(FunUtils.isFastDoubleClick());
        Thread.sleep(900);
        assertFalse(FunUtils.isFastDoubleClick());
    }
}
