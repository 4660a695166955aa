/*
 * Defines the two-row, four-column widget on the detailed provider, so it also shows high, low,
 * chance of rain and humidity.
 */
package com.ixdelor.weather.widgets;

import android.content.Context;

import com.ixdelor.weather.R;

public class WidgetProvider_4x2 extends DetailedWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x2.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The first matching height check picks the layout, and the default applies when none
        // match.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_4x2_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_4x2_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_4x2_hl;
        }

        return R.layout.view_widget_4x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
