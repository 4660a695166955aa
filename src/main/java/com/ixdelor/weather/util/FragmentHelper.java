package com.ixdelor.weather.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    /**
     * Without a back stack entry, clearBackStack runs before the final ft.commit() call.
     */
    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int containerViewId) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(containerViewId, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        } else {
            clearBackStack(fragmentManager);
        }
        ft.commit();
    }

    public static void clearBackStack(FragmentManager fragmentManager) {
        // getBackStackEntryCount() is re-read on every pass. The call below runs only while it is still above zero.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
