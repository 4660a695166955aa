package com.ixdelor.weather.widget_guide;

/**
 * Plain holder. The constructor takes name before widgetType, unlike the field order.
 */
public class WidgetPreview {

    public int previewRes;
    public int widgetType;
    public String name;

    public WidgetPreview(int previewRes, String name, int widgetType) {
        this.previewRes = previewRes;
        this.widgetType = widgetType;
        this.name = name;
    }
}
