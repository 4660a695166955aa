package com.ixdelor.weather.widget_guide;

/**
 * Plain holder. The constructor takes name before backgroundRes, unlike the field order.
 */
public class WidgetPreview {

    public int previewRes;
    public int backgroundRes;
    public String name;

    public WidgetPreview(int previewRes, String name, int backgroundRes) {
        this.previewRes = previewRes;
        this.backgroundRes = backgroundRes;
        this.name = name;
    }
}
