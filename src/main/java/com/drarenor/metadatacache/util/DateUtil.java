/*
 * Formats a Date as text in the default time zone, either as a 17-digit timestamp to the
 * millisecond or to the second.
 */
package com.drarenor.metadatacache.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String DATE_FORMAT = "yyyyMMddHHmmssSSS";
    public static final String FORMAT_TO_SECOND = "yyyy-MM-dd HH:mm:ss";

    public static String formatToDate(Date date) {

	// A new SimpleDateFormat per call keeps this non-thread-safe class from being shared between
	// callers.
	return new SimpleDateFormat(DATE_FORMAT).format(date);
    }
    
    public static String formatToSecond(Date date) {

	return new SimpleDateFormat(FORMAT_TO_SECOND).format(date);
    }
    
}
