/*
 * Contract for formatting a time, given as a long, a Calendar, a Date or an Object, under a fixed
 * pattern, time zone and locale. Each input can produce a new String or be appended to a caller's
 * Appendable, which the method returns. The StringBuffer overloads for long, Date and Calendar are
 * deprecated.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.time;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePrinter {
    String format(long j);

    String format(Calendar calendar);

    <B extends Appendable> B format(long j, B b);

    <B extends Appendable> B format(Calendar calendar, B b);

    String format(Date date);

    <B extends Appendable> B format(Date date, B b);

    StringBuffer format(Object obj, StringBuffer stringBuffer, FieldPosition fieldPosition);

    @Deprecated
    StringBuffer format(long j, StringBuffer stringBuffer);

    @Deprecated
    StringBuffer format(Date date, StringBuffer stringBuffer);

    @Deprecated
    StringBuffer format(Calendar calendar, StringBuffer stringBuffer);

    Locale getLocale();

    String getPattern();

    TimeZone getTimeZone();
}
