/*
 * Checks under Robolectric that the application object starts its job manager and registers its
 * receivers, and that the banner helper reports a failed load and moves one banner between
 * containers. Each test reads the application Robolectric built from the manifest. The first test
 * inspects the receivers registered on the application's shadow. The second drives AdHelper on the
 * main looper and then reads the resulting view tree.
 */
package com.ixdelor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ixdelor.weather.receiver.ClockReceiver;
import com.ixdelor.weather.receiver.ScreenStateReceiver;
import com.ixdelor.weather.util.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The application as the manifest declares it, on the real libraries. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void applicationStartsJobsAndReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has already run the application's onCreate, so the static instance it keeps
        // must be this same object.
        assertSame(app, BaseApplication.getInstance());
        assertNotNull(JobManager.instance());
        List<Class<?>> receivers = new ArrayList<>();
        // Only receivers registered at run time appear in this list, not the manifest's static
        // ones, so the two checks below prove registration in code.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            receivers.add(r.getClass());
        }
        assertTrue(receivers.contains(ClockReceiver.class));
        assertTrue(receivers.contains(ScreenStateReceiver.class));
    }

    @Test
    public void bannerGoesInItsContainerWhileAdsAreOn() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> failures = new ArrayList<>();
        AdView banner = AdHelper.createBannerAd(app, "banner", new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failures.add(errorCode);
            }
        });
        // Draining the main looper delivers the load's result; exactly one failure callback is
        // expected here.
        ShadowLooper.idleMainLooper();
        assertEquals(1, failures.size());

        FrameLayout first = new FrameLayout(app);
        FrameLayout second = new FrameLayout(app);
        AdHelper.showBannerInContainer(first, banner);
        // A view can have only one parent, so showing the same banner in a second container must
        // detach it from the first; the asserts below check that move.
        AdHelper.showBannerInContainer(second, banner);
        assertSame(second, banner.getParent());
        assertEquals(0, first.getChildCount());
        assertEquals(View.VISIBLE, second.getVisibility());

        // A null banner hides the container instead of adding anything.
        AdHelper.showBannerInContainer(first, null);
        assertEquals(View.GONE, first.getVisibility());
    }
}
