/*
 * Converts dates to and from a compact timestamp text (year through seconds, then zone offset) and
 * checks whether a timestamp is older than a given number of seconds, all through static methods
 * sharing one formatter.
 */
package com.teltatec.adapters.pftoken.util;

import com.teltatec.adapters.pftoken.util.logging.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provide utilities for conversion and validation of timestamp.
 *
 */
public class DateUtil {
	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmssZ";
	
	/**
	 * SimpleDateFormat keeps mutable parse and format state, so this single shared instance is
	 * locked on every use below.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);
	
	/**
	 * Obtains current timestamp on format 'yyyyMMddHHmmssZ'.
	 * 
	 * @return timestamp on format <code>yyyyMMddHHmmssZ</code>
	 */
	public static String getCurrentTimestamp() {
		synchronized (dateFormat) {
			return dateFormat.format(new Date());
		}
	}
	
	public static String convertToTimestamp(Date date) {
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}

	/**
	 * Returns null instead of throwing when the text doesn't match the pattern; the error is only
	 * logged, so callers must check for null.
	 */
	public static Date convertToDate(String timestamp) {
		Date date = null;
		
		try {
			synchronized (dateFormat) {
				date = dateFormat.parse(timestamp);
			}
		} catch (ParseException e) {
			LogFactory.getLog(DateUtil.class).error("Can't parse timestamp", e);
		}
		return date;
	}

	public static boolean isTimestampValid(Date timestamp, int maxAge) {
		boolean isValid = true;
		// Age in whole seconds, truncated: 90,500 ms gives 90, so with maxAge 90 it is still
		// valid; a timestamp in the future gives a negative age and always passes.
		long time = (new Date().getTime() - timestamp.getTime()) / 1000;
		
		if (time > maxAge) {
			isValid = false;
		}
		return isValid;
	}
}
