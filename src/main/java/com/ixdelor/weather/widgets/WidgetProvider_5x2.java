/*
 * Defines the two-row, five-column widget on the full provider, which adds sunrise, sunset, wind,
 * humidity and UV index.
 */
package com.ixdelor.weather.widgets;

import android.content.Context;

import com.ixdelor.weather.R;

public class WidgetProvider_5x2 extends FullWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The height checks run in order and the first match wins, with the default last.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_5x2_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_5x2_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_5x2_hl;
        }

        return R.layout.view_widget_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
