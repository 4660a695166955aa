/*
 * Defines the one-row, four-column widget on the base provider. It chooses among four layouts by
 * available height.
 */
package com.ixdelor.weather.widgets;

import android.content.Context;

import com.ixdelor.weather.R;

public class WidgetProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The height checks run in this order and the first match wins. If none match, the default
        // layout is used.
        if (hasFullHeight(context)) {
            return R.layout.view_widget_4x1_note8;
        } else if (hasMinimumHeight(context)) {
            return R.layout.view_widget_4x1_s8;
        } else if (hasExtendedHeight(context)) {
            return R.layout.view_widget_4x1_hl;
        }

        return R.layout.view_widget_4x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
