package com.ixdelor.weather.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.ixdelor.weather.fragments.WeatherFragment;
import com.ixdelor.weather.models.Location.Address;

import java.util.ArrayList;

/**
 * Pager with one WeatherFragment per location. With two or more locations, a copy of the last
 * location sits before the first and a copy of the first sits after the last, so paging can wrap
 * around.
 */
public class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> locations = new ArrayList<>();
    /**
     * Keyed by pager position. initFragments fills keys 0 to count-1 with null, and getItem
     * creates each fragment the first time it is asked for.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    private boolean enabled = true;

    public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> locations)
    {
        super(fm);
        this.locations = locations;

        // A null list is replaced by an empty one, giving a count of zero.
        if(this.locations == null)
        {
            this.locations = new ArrayList<>();
        }

        initFragments();
    }

    //if there is only one location, there is no need for duplicates
    private void initFragments()
    {
        fragments.clear();

        int locationCount = locations.size();
        if(locationCount > 1)
        {
            //pad the size by 2 for the First and Last duplicates
            locationCount += 2;
        }

        for(int i = 0; i < locationCount; i++)
        {
            //the fragments are part of an array proxy
            //the key is the index in the array proxy same as the index in the ViewPager
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        int locationIndex = getLocationIndex(position);

        if(fragments.get(position) == null)
        {
            // Only the fragment at position 1 is created with shouldLoad false; every other one
            // gets true.
            boolean shouldLoad = true;
            if(position == 1)
            {
                shouldLoad = false;
            }

            fragments.put(position, WeatherFragment.newInstance(locations.get(locationIndex), shouldLoad));
        }

        return fragments.get(position);
    }

    //slice the locations depending on what position the view pager is on
    //when looping
    //the original array: [a, b, c]
    //new array to loop: [c, a, b, c, a]
    public int getLocationIndex(int position)
    {
        // With three locations, position 0 gives 2, position 4 gives 0, and positions 1 to 3 give
        // 0 to 2. With one location there are no copies, and position 0 gives 0.
        int locationCount = locations.size();
        int locationIndex;

        //first is last
        if(position == 0)
        {
            locationIndex = locationCount - 1;
        }
        //last is first
        else if(position == locationCount + 1)
        {
            locationIndex = 0;
        }
        //normal
        else
        {
            locationIndex = position - 1;
        }

        return locationIndex;
    }

    @Override
    public int getCount()
    {
        // Uses the same padding rule as initFragments; the two must stay in step.
        int locationCount = locations.size();

        //pad the size by 2 for the First and Last duplicates
        if(locationCount > 1)
        {
            locationCount += 2;
        }

        return locationCount;
    }

    /**
     * Refresh the fragment at this position unless it is one of the duplicates
     *
     * @param position the position in the ViewPager
     */
    public void refreshFragment(int position)
    {
        int locationCount = locations.size();

        //check to see if the currently selected item is first or last duplicates; a single page has none
        final boolean isNormal = locationCount == 1 || position != 0 && position != (locationCount+1);

        if(fragments.get(position) != null && isNormal)
        {
            ((WeatherFragment) fragments.get(position)).refreshWeather();
        }
    }

    public void setFragmentsEnabled(boolean enabled)
    {
        if(fragments != null)
        {
            // Keys run from 0 without gaps, so get(i) visits every position. Null entries are
            // fragments not yet created.
            for(int i = 0; i < fragments.size(); i++)
            {
                WeatherFragment fragment = (WeatherFragment) fragments.get(i);
                if(fragment != null)
                {
                    fragment.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Sets the location of the fragment at this position and refreshes it,
     * unless it is one of the duplicates
     *
     * @param position the position in the ViewPager
     */
    public void updateAdjacentFragments(int position)
    {
        int locationCount = locations.size();

        int locationIndex;
        final boolean isNormal;

        //this is the FIRST duplicate, or the only page
        if(position == 0)
        {
            locationIndex = locationCount - 1;
            isNormal = locationCount == 1;
        }
        //this is the LAST duplicate
        else if(position == (locationCount+1))
        {
            locationIndex = 0;
            isNormal = false;
        }
        //this is a normal location
        else
        {
            locationIndex = position - 1;
            isNormal = true;
        }

        // The copies at both ends are never changed here; only positions 1 to count, or the only
        // page, get a new location and a refresh. The second argument is true only for the first location.
        if(fragments.get(position) != null && isNormal)
        {
            //update the normal fragment with different location
            WeatherFragment fragment = ((WeatherFragment) fragments.get(position));
            fragment.setLocation(locations.get(locationIndex), locationIndex == 0);
            fragment.refreshWeather();
        }
    }

    /**
     * Sets the location of the fragment at this position
     *
     * @param position the position in the ViewPager
     */
    public void updateFragmentAt(int position)
    {
        int locationCount = locations.size();

        int locationIndex;

        //this is the FIRST duplicate
        if(position == 0)
        {
            locationIndex = locationCount - 1;
        }
        //this is the LAST duplicate
        else if(position == (locationCount+1))
        {
            locationIndex = 0;
        }
        //this is the normal location
        else
        {
            locationIndex = position - 1;
        }

        // Unlike updateAdjacentFragments, this also sets the location on the end copies, and it
        // does not refresh.
        if(fragments.get(position) != null)
        {
            WeatherFragment fragment = ((WeatherFragment) fragments.get(position));
            fragment.setLocation(locations.get(locationIndex), locationIndex == 0);
        }
    }

    public int getLocationCount()
    {
        return (locations == null ? 0 : locations.size());
    }

    /**
     * Gives the page at this position its location and loads it; unlike refreshFragment, this
     * also serves the end copies
     *
     * @param position the position in the ViewPager
     */
    public void loadPage(int position)
    {
        updateFragmentAt(position);
        if(fragments.get(position) != null)
        {
            ((WeatherFragment) fragments.get(position)).refreshWeather();
        }
    }

    /**
     * Reloads the page shown when the screen comes back, unless it is one of the duplicates
     *
     * @param position the position in the ViewPager
     */
    public void resumePage(int position)
    {
        refreshFragment(position);
    }

    /**
     * Puts the page banner in the page at this position
     *
     * @param position the position in the ViewPager
     */
    public void updateAds(int position)
    {
        if(fragments.get(position) != null)
        {
            ((WeatherFragment) fragments.get(position)).updateAds();
        }
    }
}
