package com.ixdelor.weather.base;

/**
 * Holds the view between attachView and detachView. getView() is null while no view is attached.
 */
public class BasePresenter<V extends BaseView> {
    private V view;

    public void onStart() {
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
