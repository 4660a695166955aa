/*
 * Stores the preference flags that decide whether the daily weather news appears, counts how many
 * times the turn-off hint has been shown, and registers a shared screen-state receiver.
 * shouldShowWeatherNews checks the enable switch and the last-shown date. The first call only
 * records today and returns false. Later calls return true after 05:00 on any day whose date
 * differs from the stored one, until markShownToday stores today again. setWeatherNewsEnabled also
 * posts an EventBus event, and a static receiver field is shared by the register and unregister
 * methods.
 */
package com.ixdelor.weather.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Event;
import com.ixdelor.weather.receiver.ScreenStateReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherNewsHelper {

  /**
   * Preference keys: the enable flag and the shown date go through SharedPreference, while the
   * turn-off count uses PreferenceHelper.
   */
  private static final String SHOW_WEATHER_NEWS_ENABLE = "com.utilitySHOW_WEATHER_NEWS_ENABLE";
  private static final String FLAG_SHOW_WEATHER_NEWS = "com.utilityFLAG_SHOW_WEATHER_NEWS";
  private static final String COUNT_TURN_OFF_DESCRIPTION = "com.utilityCOUNT_TURN_OFF_DESCRIPTION";

  /**
   * One instance is shared by all callers; register reuses it if it exists, and unregister clears
   * it so the next register creates a new one.
   */
  private static ScreenStateReceiver screenStateReceiver;

  /** Kiểm tra điều kiện hiện Weather News */
  public static boolean shouldShowWeatherNews(Context context) {

    if (!isWeatherNewsEnabled(context)) return false;

    // Holds the last-shown date as dd/MM/yyyy, or empty when nothing has been stored yet.
    String flagStored = SharedPreference.getString(context, FLAG_SHOW_WEATHER_NEWS, "");

    // On the very first check, today is stored and false is returned, so the news first appears on
    // a later day.
    if (flagStored.isEmpty()) {
      // lần đầu tiên → lưu ngày hôm nay
      markShownToday(context);
      return false;
    }

    // Current hour in 24-hour form: 04:30 gives 4 and suppresses the news, while 05:00 gives 5 and
    // passes.
    int hour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
    if (hour < 5) return false;

    String flagToday = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
    DebugLog.logd("\n---\nflagToday: " + flagToday + "\nflagStored: " + flagStored + "\n---");

    // Plain string comparison, so any stored date other than today's, earlier or later, gives
    // true.
    return !flagStored.equals(flagToday);
  }

  /** Format date theo pattern */
  private static String formatDate(long time, String pattern) {
    DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
    formatter.withLocale(Locale.ENGLISH);
    return formatter.print(time);
  }

  /** Mark đã show trong ngày */
  public static void markShownToday(Context context) {
    String today = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
    SharedPreference.setString(context, FLAG_SHOW_WEATHER_NEWS, today);
  }

  /** Tăng số lần tắt */
  static void incrementTurnOffCount(Context context) {
    int currentCount = PreferenceHelper.getInt(context, COUNT_TURN_OFF_DESCRIPTION, 0);
    // Read-then-write with no upper bound; once the count reaches 10, canShowTurnOffDescription
    // returns false.
    PreferenceHelper.setInt(context, COUNT_TURN_OFF_DESCRIPTION, currentCount + 1);
  }

  /** Kiểm tra có nên show minh họa */
  static boolean canShowTurnOffDescription(Context context) {
    // True for counts 0 through 9, so the hint can be shown ten times.
    return PreferenceHelper.getInt(context, COUNT_TURN_OFF_DESCRIPTION, 0) < 10;
  }

  /** Set trạng thái bật/tắt Weather News */
  public static void setWeatherNewsEnabled(Context context, boolean enabled) {
    SharedPreference.setBoolean(context, SHOW_WEATHER_NEWS_ENABLE, enabled);
    // Gửi event báo trạng thái đã thay đổi
    EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
  }

  /** Kiểm tra trạng thái bật/tắt Weather News */
  public static boolean isWeatherNewsEnabled(Context context) {
    // Defaults to true, so the feature stays on until it is explicitly turned off.
    return SharedPreference.getBoolean(context, SHOW_WEATHER_NEWS_ENABLE, true);
  }

  public static void registerScreenReceiver(Context context) {
    try {
      // Screen-on, screen-off and user-present broadcasts are all delivered to the same receiver.
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_USER_PRESENT);
      if (screenStateReceiver == null) screenStateReceiver = new ScreenStateReceiver();
      // Any exception from registration is printed and swallowed, so callers get no failure
      // signal.
      context.registerReceiver(screenStateReceiver, filter);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void unregisterScreenReceiver(Context context) {
    try {
      // Does nothing when no receiver is held; if unregistering throws, the field keeps its value
      // because the reset line is skipped.
      if (screenStateReceiver != null) {
        context.unregisterReceiver(screenStateReceiver);
        screenStateReceiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
