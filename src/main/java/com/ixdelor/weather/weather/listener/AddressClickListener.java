package com.ixdelor.weather.weather.listener;

import android.view.View;

/**
 * Told when a row of a place or day list is tapped, with the row's position.
 */
public interface AddressClickListener {
    void onAddressClick(View view, int position, boolean isLongClick);
}
