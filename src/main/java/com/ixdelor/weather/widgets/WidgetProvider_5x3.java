/*
 * Defines the three-row, five-column widget on the full provider. After the full update it binds
 * remote adapters, records an update for this widget id and pushes the views again.
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.WeatherUtils;

public class WidgetProvider_5x3 extends FullWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The height checks run in order and the first match wins. When none match, the default
        // layout is used.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_5x3_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_5x3_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_5x3_hl;
        }
        return R.layout.view_widget_5x3;
    }

    /**
     * Runs after super so the adapters attach to the views super built. It is skipped when
     * remoteViews is null, and the final push sends the adapter bindings to the widget.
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
