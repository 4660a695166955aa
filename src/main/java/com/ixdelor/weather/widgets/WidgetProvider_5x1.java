/*
 * Defines the one-row, five-column widget on the extended provider, so today's high and low show
 * beside the current conditions.
 */
package com.ixdelor.weather.widgets;

import android.content.Context;

import com.ixdelor.weather.R;

public class WidgetProvider_5x1 extends ExtendedWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x1.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The first matching height check picks the layout, and the default applies otherwise.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_5x1_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_5x1_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_5x1_hl;
        }

        return R.layout.view_widget_5x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
