/*
 * Supplies the day rows of a widget's forecast list. The service reads the widget id and the
 * wanted row count from the intent and hands them to the factory. On each data refresh, the
 * factory picks the widget's place through WidgetAddressNavigator, loads its stored forecast, and
 * keeps the first days together with the place's UTC offset and the temperature unit. getViewAt
 * then draws each day from that kept state, so rows reflect only the latest refresh.
 */
package com.ixdelor.weather.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixdelor.weather.R;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.widgets.WidgetAddressNavigator;
import com.ixdelor.weather.widgets.WidgetStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast rows of the 3- and 4-row widgets: the first days of the daily forecast of the place
 * the widget shows, one row a day.
 */
public class WidgetListService extends RemoteViewsService {
    public static final String EXTRA_ROW_COUNT = "ROW_COUNT";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Without the row-count extra, three rows are shown; without a widget id,
        // INVALID_APPWIDGET_ID is passed on to the place lookup.
        return new DayRowsFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID),
                intent.getIntExtra(EXTRA_ROW_COUNT, 3));
    }

    static class DayRowsFactory implements RemoteViewsFactory {
        private Context context;
        private int widgetId;
        private int rowCount;
        private List<DataDay> days = new ArrayList<>();
        /**
         * The place's offset from UTC in milliseconds, which puts each weekday label in the
         * place's own day rather than the device's.
         */
        private int offsetMillis;
        private boolean fahrenheit;

        DayRowsFactory(Context context, int widgetId, int rowCount) {
            this.context = context;
            this.widgetId = widgetId;
            this.rowCount = rowCount;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Clearing first means that when no place or forecast is found, the list ends up empty
            // instead of keeping the last place's days.
            days.clear();
            fahrenheit = WeatherUtils.isFahrenheit(context);
            WidgetAddressNavigator navigator = new WidgetAddressNavigator();
            Address address = navigator.selectAddress(context, WidgetStateManager.loadWidgetPosition(context, widgetId), widgetId);
            if (address == null) {
                return;
            }
            WeatherEntity weather = navigator.loadWeather(context, address);
            if (weather == null || weather.getDaily() == null) {
                return;
            }
            // The forecast gives the offset in hours, so "5.5" becomes 5.5 × 3,600,000 =
            // 19,800,000 ms.
            offsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60f * 60f * 1000f);
            List<DataDay> data = weather.getDaily().getData();
            // With eight forecast days and four rows, days 0 to 3 are kept; a shorter forecast
            // gives fewer rows.
            days.addAll(data.subList(0, Math.min(rowCount, data.size())));
        }

        @Override
        public void onDestroy() {
            days.clear();
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            DataDay day = days.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.view_widget_item_day);
            // Forecast times are epoch seconds; "EEE" gives the short weekday name.
            row.setTextViewText(R.id.tv_item_day, DateHelper.formatWithOffset(day.getTime() * 1000L, offsetMillis, "EEE"));
            row.setImageViewResource(R.id.iv_item_icon, WeatherUtils.getWeatherIconId(day.getSummary(), day.getIcon(), true));
            // Forecast temperatures arrive in Fahrenheit, so they are shown as given here;
            // otherwise 68 °F becomes (68 − 32) × 5 / 9 = 20.
            if (fahrenheit) {
                row.setTextViewText(R.id.tv_item_temp_max, String.valueOf(Math.round(day.getTemperatureMax())));
                row.setTextViewText(R.id.tv_item_temp_min, String.valueOf(Math.round(day.getTemperatureMin())));
            } else {
                row.setTextViewText(R.id.tv_item_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                row.setTextViewText(R.id.tv_item_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
            }
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Each row's position serves as its id, which matches hasStableIds returning true.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
