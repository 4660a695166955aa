/*
 * Defines the four-row, five-column widget on the full provider. After the full update it binds
 * remote adapters, records an update for the widget id and pushes again.
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.WeatherUtils;

public class WidgetProvider_5x4 extends FullWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x4.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The height checks run in order and the first match wins, with the default layout as the
        // fallback.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_5x4_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_5x4_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_5x4_hl;
        }

        return R.layout.view_widget_5x4;
    }

    /**
     * Runs after super so the adapters attach to the views super built. It is skipped when no
     * views exist, and the last push carries the adapter bindings.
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
        return 4;
    }
}
