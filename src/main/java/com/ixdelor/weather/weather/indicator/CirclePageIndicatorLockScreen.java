/*
 * Lets a screen recolour the outline and fill paints inherited from CirclePageIndicator. Each
 * setter only redraws, because the dot sizes stay the same.
 */
package com.ixdelor.weather.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots, in colours that the screen sets.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
