/*
 * Holds process-wide static state that screens share: three banner views, the exit-ad data, a
 * flag, a counter of list screens, one minute-tick listener, and five event hubs for unit and
 * format changes. Each hub keeps its own static list of listeners. register skips a listener that
 * is already present, unregister drops it, and a notify call walks a copy of the list in
 * registration order. The four unit hubs call the listener's own unit callback and then
 * onUnitsChanged. The date-time hub has one notify method for each of its two callbacks. No member
 * is held per instance.
 */
package com.ixdelor.weather.weather;

import com.google.android.gms.ads.AdView;
import com.ixdelor.weather.weather.events.datetimeformat.DateTimeFormatListener;
import com.ixdelor.weather.weather.events.precipitation.PrecipitationUnitListener;
import com.ixdelor.weather.weather.events.pressure.PressureUnitListener;
import com.ixdelor.weather.weather.events.temperature.TemperatureUnitListener;
import com.ixdelor.weather.weather.events.windspeed.WindSpeedUnitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the banners MainActivity loads for every screen, and the unit and format events
 * that reach the open screens.
 */
public class AdConfig {

    /** The bottom banner (banner_id), shown by every screen with a banner. */
    public static AdView bannerAdView;
    /** The medium banner of the pages (banner_medium_ad_page), also the list screens' in-list ad. */
    public static AdView bannerAdViewPage;
    /** The medium banner of the exit dialog (banner_medium_ad_dialog). */
    public static AdView bannerAdViewDialog;
    /** Handed to AppLib.showExitAds. */
    public static Object exitAdsData;
    public static boolean lockScreenFlag;
    /** Counts the list screens built. */
    public static int viewCount;
    /** Told by MainActivity's receiver once a minute; the pager's PageChangeListener sets it. */
    public static TimeTickListener timeTickListener;

    /**
     * There is one receiver at a time. Assigning timeTickListener replaces the previous one, so
     * only the pager listener built most recently gets the tick.
     */
    public interface TimeTickListener {
        void onTimeTick();
    }

    public static class TemperatureUnitEvent {
        /**
         * The list is static, so it keeps each registered listener, and anything that listener
         * references, reachable until unregister is called.
         */
        private static final List<TemperatureUnitListener> listeners = new ArrayList<>();

        public static void register(TemperatureUnitListener listener) {
            // contains compares with equals, so registering the same listener twice leaves one
            // entry, and that listener is told once per change.
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(TemperatureUnitListener listener) {
            // Removing a listener that was never registered leaves the list unchanged.
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // A copy, so a listener may unregister while being told.
            for (TemperatureUnitListener listener : new ArrayList<>(listeners)) {
                // Each listener gets both of its calls before the next listener gets any. With
                // listeners A and B the order is A.onTemperatureUnitChanged, A.onUnitsChanged,
                // B.onTemperatureUnitChanged, B.onUnitsChanged.
                listener.onTemperatureUnitChanged();
                listener.onUnitsChanged();
            }
        }
    }

    public static class WindSpeedUnitEvent {
        private static final List<WindSpeedUnitListener> listeners = new ArrayList<>();

        public static void register(WindSpeedUnitListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(WindSpeedUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // Iterates a copy, as the temperature hub does, so a listener that unregisters during
            // its callback does not disturb the loop.
            for (WindSpeedUnitListener listener : new ArrayList<>(listeners)) {
                listener.onWindSpeedUnitChanged();
                listener.onUnitsChanged();
            }
        }
    }

    public static class PressureUnitEvent {
        private static final List<PressureUnitListener> listeners = new ArrayList<>();

        public static void register(PressureUnitListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(PressureUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // Uses the same copy and the same order: the pressure callback first, then the shared
            // onUnitsChanged, for each listener in turn.
            for (PressureUnitListener listener : new ArrayList<>(listeners)) {
                listener.onPressureUnitChanged();
                listener.onUnitsChanged();
            }
        }
    }

    public static class PrecipitationUnitEvent {
        private static final List<PrecipitationUnitListener> listeners = new ArrayList<>();

        public static void register(PrecipitationUnitListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(PrecipitationUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // Uses the same copy and order as the other unit hubs, so a screen registered with
            // several hubs gets one onUnitsChanged for each unit that changes.
            for (PrecipitationUnitListener listener : new ArrayList<>(listeners)) {
                listener.onPrecipitationUnitChanged();
                listener.onUnitsChanged();
            }
        }
    }

    /**
     * Unlike the unit hubs, this one has no shared callback. Time-format and date-format changes
     * are sent separately, each to every listener registered at the moment of the call.
     */
    public static class DateTimeFormatEvent {
        private static final List<DateTimeFormatListener> listeners = new ArrayList<>();

        public static void register(DateTimeFormatListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(DateTimeFormatListener listener) {
            listeners.remove(listener);
        }

        public static void notifyTimeFormatChanged() {
            for (DateTimeFormatListener listener : new ArrayList<>(listeners)) {
                listener.onTimeFormatChanged();
            }
        }

        /**
         * Changing the date pattern calls only onDateFormatChanged. onTimeFormatChanged is not
         * called here.
         */
        public static void notifyDateFormatChanged() {
            for (DateTimeFormatListener listener : new ArrayList<>(listeners)) {
                listener.onDateFormatChanged();
            }
        }
    }
}
