/*
 * Contract for turning strings into Date values under a fixed pattern, time zone and locale. The
 * overloads that take a ParsePosition parse from that position. One variant fills a caller's
 * Calendar and returns a boolean instead of a Date.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DateParser {
    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    Date parse(String str) throws ParseException;

    Object parseObject(String str) throws ParseException;

    Date parse(String str, ParsePosition parsePosition);

    Object parseObject(String str, ParsePosition parsePosition);

    boolean parse(String str, ParsePosition parsePosition, Calendar calendar);
}
