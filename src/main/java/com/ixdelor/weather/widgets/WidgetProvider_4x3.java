/*
 * Defines the three-row, four-column detailed widget. After the full detailed update it binds
 * remote adapters, records an update for this widget id and pushes the views once more.
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.WeatherUtils;

public class WidgetProvider_4x3 extends DetailedWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x3.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The height checks run in order and the first match wins, with the default as the
        // fallback.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_4x3_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_4x3_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_4x3_hl;
        }

        return R.layout.view_widget_4x3;
    }

    /**
     * Runs after super so the adapters attach to the RemoteViews that super built. It is skipped
     * when no views exist, and the extra push sends the adapters to the widget.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);
        if (remoteViews != null) {
            bindRemoteAdapters(context, remoteViews, widgetId);
            WeatherUtils.recordWidgetUpdate(context, widgetId);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

    }

    @Override
    public int getRowCount() {
        return 3;
    }
}
