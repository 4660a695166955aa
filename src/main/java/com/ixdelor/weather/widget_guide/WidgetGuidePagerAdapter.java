package com.ixdelor.weather.widget_guide;

import android.support.v4.app.j;
import android.support.v4.app.o;
import android.support.v4.app.t;

import java.util.List;

public class WidgetGuidePagerAdapter extends t {

    /**
     * This is the fragment's own list instance, not a copy, so the page count follows its size.
     */
    List<GuideStep> guideSteps;

    public WidgetGuidePagerAdapter(o fragmentManager, List<GuideStep> guideSteps) {
        super(fragmentManager);

        this.guideSteps = guideSteps;
    }

    @Override
    public j a(int i) {
        // Builds a fresh page for index i, from 0 to size - 1.
        return PagerWidgetGuideItem.newInstance(guideSteps.get(i));
    }

    @Override
    public int b() {
        return guideSteps.size();
    }
}
