package com.weltanor.onepay.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats the device clock and compares stored timestamps. Formatting uses Locale.US so the
 * digits stay ASCII whatever the device language, since these strings are sent and hashed.
 */
public class DateTime {
    /**
     * The pattern stored product lists are dated with, and the one compareTwoDate parses.
     */
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

    public DateTime() {
    }

    /**
     * Now, formatted with the given SimpleDateFormat pattern.
     */
    public String getDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Now, formatted with the given pattern. The same as getDate.
     */
    public String getDateTime(String pattern) {
        return getDate(pattern);
    }

    /**
     * now minus earlier in milliseconds, both read with dateTimeFormat. Negative when earlier is
     * later than now. An unreadable date gives Long.MAX_VALUE, so a stored date that cannot be
     * read counts as very old.
     */
    public long compareTwoDate(String now, String earlier) {
        SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat, Locale.US);
        try {
            return format.parse(now).getTime() - format.parse(earlier).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Whole hours in the given milliseconds, rounded toward zero: 86399999 gives 23.
     */
    public long convertHourFromMilli(long milli) {
        return TimeUnit.MILLISECONDS.toHours(milli);
    }
}
