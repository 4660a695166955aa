/*
 * Formats times for a location given either a fixed UTC offset in milliseconds or a time zone id,
 * using Joda-Time. Plain patterns go straight to a Joda formatter. The date methods first read the
 * user's "DATE_FORMAT" preference, and when it is empty or "SYSTEM_DATE_FORMAT" they use the
 * device's date setting through java.text instead. formatDayAndDate and formatDayAndDateWithZone
 * put a short weekday in front of that date. The offset and zone formatters catch their own
 * errors, log them and return an empty string.
 */
package com.ixdelor.weather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {
    public static String formatWithOffset(long timeLong, int timeZoneOffSet, String pattern) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
            // The offset is in milliseconds, so 25200000 gives UTC+07:00. An out-of-range offset
            // or a bad pattern throws, and the method returns an empty string.
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffSet);
            DateTime dt = new DateTime(timeLong, timeZone);
            return fmt.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return "";
        }
    }

    public static String formatDateWithOffset(Context mContext, long timeLong, int timeZoneOffSet) {
        String localDate;
        try {
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffSet);
            DateTime dt = new DateTime(timeLong, timeZone);
            String dateFormat = SharedPreference.getString(mContext, "DATE_FORMAT", "");
            // Two pattern syntaxes meet here: SimpleDateFormat reads the system setting, and
            // Joda's DateTimeFormat reads a saved custom format.
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {

                String strDateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                // An empty system setting falls back to the locale's medium date format.
                java.text.DateFormat systemFormat = !TextUtils.isEmpty(strDateFormat) ? new SimpleDateFormat(strDateFormat) : DateFormat.getMediumDateFormat(mContext.getApplicationContext());
                // The java.text formatter needs the zone as well; without it, it would print in
                // the device's own zone.
                systemFormat.setTimeZone(timeZone.toTimeZone());
                localDate = systemFormat.format(dt.getMillis()).trim();
            } else {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
                localDate = fmt.print(dt);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
            localDate = "";
        }
        return localDate;
    }

    public static String formatCurrentTimeWithOffset(int timeZoneOffSet, String pattern) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffSet);
            DateTime dt = new DateTime(System.currentTimeMillis(), timeZone);
            return fmt.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateWithZone(Context mContext, long timeLong, String timeZoneId) {
        String localDate;
        try {
            // TimeZone.getTimeZone gives GMT for an unknown id, so a bad id is formatted as GMT
            // and does not fail.
            DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
            DateTime dt = new DateTime(timeLong, timeZone);
            String dateFormat = SharedPreference.getString(mContext, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {

                String strDateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat systemFormat = !TextUtils.isEmpty(strDateFormat) ? new SimpleDateFormat(strDateFormat) : DateFormat.getMediumDateFormat(mContext.getApplicationContext());
                systemFormat.setTimeZone(timeZone.toTimeZone());
                localDate = systemFormat.format(dt.getMillis()).trim();
            } else {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
                localDate = fmt.print(dt);
            }
        } catch (Exception ex) {
            localDate = "";
            DebugLog.loge(ex);
        }
        return localDate;
    }

    static String formatWithZone(long timeLong, String timeZoneId, String pattern) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
            DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
            DateTime dt = new DateTime(timeLong, timeZone);
            return fmt.print(dt);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return "";
        }
    }

    public static String formatDayAndDate(Context mContext, int timeZoneOffSet) {
        StringBuilder localDate = new StringBuilder();
        String day = formatWithOffset(System.currentTimeMillis(), timeZoneOffSet, "EEE");
        String date = formatDateWithOffset(mContext, System.currentTimeMillis(), timeZoneOffSet);
        // The weekday is skipped when the date already begins with it. With day "Mon", a date
        // starting with "Mon" is kept as it is, while a numeric date becomes "Mon, " followed by
        // the date. If the date failed and is empty, trimming leaves just "Mon,".
        if (!date.startsWith(day)) {
            localDate.append(day).append(", ");
        }
        localDate.append(date);
        return localDate.toString().trim();
    }

    public static String formatDayAndDateWithZone(Context context, String timeZoneId) {
        StringBuilder localDate = new StringBuilder();
        String day = formatWithZone(System.currentTimeMillis(), timeZoneId, "EEE");
        // Joins the weekday and date the same way as formatDayAndDate, but using a zone id.
        String date = formatDateWithZone(context, System.currentTimeMillis(), timeZoneId);
        if (!date.startsWith(day)) {
            localDate.append(day).append(", ");
        }
        localDate.append(date);
        return localDate.toString().trim();
    }
}
