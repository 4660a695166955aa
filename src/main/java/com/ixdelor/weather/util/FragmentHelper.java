package com.ixdelor.weather.util;

import android.support.v4.app.j;
import android.support.v4.app.o;
import android.support.v4.app.u;

public class FragmentHelper {

    /**
     * Without a back stack entry, clearBackStack runs before the final ft.c() call.
     */
    public static void addFragment(j fragment, boolean addToBackStack, String tag, o fragmentManager, int containerViewId) {
        u ft = fragmentManager.a();
        ft.b(containerViewId, fragment, tag);
        if (addToBackStack) {
            ft.a(tag);
        } else {
            clearBackStack(fragmentManager);
        }
        ft.c();
    }

    public static void clearBackStack(o fragmentManager) {
        // d() is re-read on every pass. The call below runs only while d() is still above zero.
        for (int i = 0; i < fragmentManager.d(); i++) {
            fragmentManager.c();
        }

        if (fragmentManager.d() > 0) {
            // 1 pops inclusively
            fragmentManager.a(null, 1);
        }
    }
}
