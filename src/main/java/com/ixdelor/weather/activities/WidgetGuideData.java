package com.ixdelor.weather.activities;

import android.content.Context;

import com.ixdelor.weather.MainActivity;

/**
 * The context the weather fragments work in: the main screen that hosts them.
 */
public class WidgetGuideData {

    public static Context getContext() {
        return MainActivity.getInstance();
    }
}
