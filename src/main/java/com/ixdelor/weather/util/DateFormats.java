package com.ixdelor.weather.util;

/**
 * The date patterns offered in the unit settings. Each is valid both for SimpleDateFormat and for
 * Joda's DateTimeFormat, since the stored DATE_FORMAT is formatted with both.
 */
public class DateFormats {
    public static final String[] PATTERNS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "MMM dd, yyyy",
            "dd MMM yyyy",
            "EEE, dd MMM yyyy"
    };
}
