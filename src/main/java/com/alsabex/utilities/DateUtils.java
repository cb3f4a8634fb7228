/*
 * Returns a Calendar for the given date; month is zero-based per Calendar.MONTH, and the time of
 * day stays the current time.
 */
package com.alsabex.utilities;

import java.util.Calendar;

public final class DateUtils {
    private DateUtils() {
    }

    public static Calendar calendarFor(final int year, final int month, final int day) {
    	final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }
}
