/*
 * Serves one PagerWidgetGuideItem page per GuideStep in a shared list. As a
 * FragmentStatePagerAdapter it keeps only saved state for pages that are off screen.
 */
package com.ixdelor.weather.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {

    List<GuideStep> guideSteps;

    public WidgetGuidePagerAdapter(FragmentManager fragmentManager, List<GuideStep> guideSteps) {
        super(fragmentManager);

        this.guideSteps = guideSteps;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh page for each position, from 0 to size - 1.
        return PagerWidgetGuideItem.newInstance(guideSteps.get(position));
    }

    @Override
    public int getCount() {
        // The list is held by reference, so this count follows any change the owner makes to the
        // list.
        return guideSteps.size();
    }
}
