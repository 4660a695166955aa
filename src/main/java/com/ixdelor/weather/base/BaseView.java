package com.ixdelor.weather.base;

/**
 * Marker for the views a BasePresenter drives. Screens extend it with their own contract.
 */
public interface BaseView {
}
