package com.ixdelor.weather.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout for views built in code. The constructor sets up nothing: a subclass inflates its
 * content and calls setupRecyclerView once its own fields are set.
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        super(context);
    }

    protected abstract void setupRecyclerView();
}
