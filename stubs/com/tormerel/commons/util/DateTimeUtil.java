/*
 * Stand-in for the maker's util library, which can't be had: the date formatting the migration
 * tool calls, done with joda-time.
 */
package com.tormerel.commons.util;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class DateTimeUtil {

    private static final String DEFAULT_PATTERN = "dd.MM.yyyy HH:mm:ss";

    private static final PeriodFormatter DURATION = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2)
            .appendHours().appendSeparator(":").appendMinutes().appendSeparator(":").appendSeconds()
            .appendSeparator(".").minimumPrintedDigits(3).appendMillis().toFormatter();

    private DateTimeUtil() {
    }

    public static String getFormattedDate(DateTime date) {
        return getFormattedDate(date, DEFAULT_PATTERN);
    }

    public static String getFormattedDate(DateTime date, String pattern) {
        return DateTimeFormat.forPattern(pattern).print(date);
    }

    /** Duration between start and end as HH:mm:ss.SSS. */
    public static String getFormattedDuration(DateTime start, DateTime end) {
        return DURATION.print(new Period(start, end, PeriodType.time()));
    }
}
