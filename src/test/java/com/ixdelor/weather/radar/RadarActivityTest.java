/*
 * Robolectric tests of RadarActivity, with WebView shadowed by RecordingWebView so that every
 * loadUrl is recorded, including the javascript: calls into the page. The Before method saves two
 * places. Each test opens the activity with an ADDRESS_NAME extra, or from MainActivity's drawer,
 * and checks the first page URL. Other tests clear the recorded list and then check the script
 * calls sent after a menu pick, a reload or timed page events. The layer and the units come from
 * preferences, so tests set them before opening or picking.
 */
package com.ixdelor.weather.radar;

import static com.ixdelor.weather.TestServer.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The weather radar screen: the page address per place, the layer menu, reload, no network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarActivityTest.RecordingWebView.class)
public class RadarActivityTest {
    /**
     * Common start of the first page URL; the latitude, longitude, overlay and metric parameters
     * follow it.
     */
    private static final String PAGE = "https://radar.example/en/radar-mobile?lat=";
    private final Application app = RuntimeEnvironment.getApplication();

    /** ShadowWebView keeps only the last URL; this one keeps them all. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each WebView's shadow keeps its own list; tests clear it before an action, so only that
         * action's calls remain.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps ShadowWebView's last-URL tracking, which tests read through
            // getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    @Before
    public void places() {
        Preference.saveAddress(app, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(app, place("Oslo, Norway", 59.9139, 10.7522));
    }

    private static RadarActivity open(Intent intent) {
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    private RadarActivity open(String name) {
        return open(new Intent(app, RadarActivity.class).putExtra("ADDRESS_NAME", name));
    }

    private static List<String> urls(RadarActivity a) {
        // Shadow.extract returns the RecordingWebView that the class's Config installed for this
        // view.
        return ((RecordingWebView) Shadow.extract(a.findViewById(R.id.web_view_radar))).urls;
    }

    private static String text(RadarActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // 100 ms of looper time runs the short posts that follow a click.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps the menu row with this title. */
    private static void pick(RadarActivity a, String title) {
        RecyclerView rv = a.findViewById(R.id.rv_drop_menu);
        // Only rows the RecyclerView has laid out are searched; a title not found among them fails
        // with AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_type_map_radar)).getText().toString().equals(title)) {
                click(row.findViewById(R.id.view_type_radar_item));
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    @Test
    public void openedFromMainForTwoPlaces() throws Exception {
        TestServer.start();
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The loop waits until the pager has at least five pages, for at most 40 rounds (20 s of
        // looper time). The sleep gives the server's background work real time to progress.
        for (int i = 0; i < 40 && (pager.getAdapter() == null || pager.getAdapter().getCount() < 5); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the splash runs 7 s
            Thread.sleep(50);
        }
        ShadowActivity shadowMain = shadowOf(main);

        click(main.findViewById(R.id.llWeatherRadar)); // the drawer item calls openRadar
        ShadowActivity.IntentForResult paris = shadowMain.getNextStartedActivityForResult();
        // The drawer item starts the radar for a result with request code 888.
        assertEquals(888, paris.requestCode);
        RadarActivity a = open(paris.intent);
        // With the default Celsius unit the metric is °C, URL-encoded as %C2%B0C.
        assertEquals(PAGE + "48.8566&lng=2.3522&overlay=temp&metric=%C2%B0C",
                shadowOf((WebView) a.findViewById(R.id.web_view_radar)).getLastLoadedUrl());
        assertEquals("Paris, France", text(a, R.id.tv_address_radar));
        assertEquals("Temperature", text(a, R.id.tv_type_radar));

        // The wind layer and the knot unit are stored before the second opening, so its URL
        // carries overlay=wind and metric=kt.
        PreferenceHelper.setRadarType(app, "WIND");
        SharedPreference.setString(app, "WIND_SPEED_UNIT", "Knot");
        // With the pager moved to item 2, the radar opens for Oslo, as the assertions below show.
        pager.setCurrentItem(2);
        click(main.findViewById(R.id.llWeatherRadar)); // the drawer item calls openRadar
        a = open(shadowMain.getNextStartedActivityForResult().intent);
        assertEquals(PAGE + "59.9139&lng=10.7522&overlay=wind&metric=kt",
                shadowOf((WebView) a.findViewById(R.id.web_view_radar)).getLastLoadedUrl());
        assertEquals("Oslo, Norway", text(a, R.id.tv_address_radar));
        assertEquals("Wind", text(a, R.id.tv_type_radar));
    }

    @Test
    public void pickSavesLayerAndSendsItWithItsUnit() {
        RadarActivity a = open("Paris, France");
        View menu = a.findViewById(R.id.fr_drop_menu_radar);
        click(a.findViewById(R.id.iv_drop_menu));
        assertEquals(View.VISIBLE, menu.getVisibility());
        urls(a).clear();
        pick(a, "Wind");
        assertEquals("WIND", PreferenceHelper.getRadarType(app));
        assertEquals("Wind", text(a, R.id.tv_type_radar));
        assertEquals(View.GONE, menu.getVisibility());
        // A pick sends two calls in order: set the overlay, then its metric, here the default
        // km/h.
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'wind')",
                "javascript:W.overlays.wind.setMetric('km/h')"), urls(a));

        // Changing the wind unit to Knot changes only the setMetric argument, to kt.
        SharedPreference.setString(app, "WIND_SPEED_UNIT", "Knot");
        click(a.findViewById(R.id.iv_drop_menu));
        urls(a).clear();
        pick(a, "Wind");
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'wind')",
                "javascript:W.overlays.wind.setMetric('kt')"), urls(a));

        // A layer without a unit sends no setMetric.
        click(a.findViewById(R.id.iv_drop_menu));
        urls(a).clear();
        pick(a, "Clouds");
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'clouds')"), urls(a));
    }

    @Test
    public void reloadSendsTheCentreAndLayerAgain() {
        // KEY_TEMPERATURE stored as the string "true" makes the temperature metric °F.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        RadarActivity a = open("Oslo, Norway");
        urls(a).clear();
        click(a.findViewById(R.id.btn_radar_reload));
        // Reload sends the place's centre first, then the layer, then its metric.
        assertEquals(Arrays.asList("javascript:W.maps.setView([59.9139,10.7522])",
                "javascript:W.store.set('overlay', 'temp')",
                "javascript:W.overlays.temp.setMetric('\u00b0F')"), urls(a));
    }

    @Test
    public void withoutNetworkTheMenuStaysShutAndSaysSo() {
        RadarActivity a = open("Paris, France");
        FrameLayout menu = a.findViewById(R.id.fr_drop_menu_radar);
        click(a.findViewById(R.id.iv_drop_menu));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The network goes down only after the menu is open, so the pick below is made in an open
        // menu.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String noNetwork = app.getString(R.string.network_not_found);

        // A pick in the open menu is refused: nothing saved, sent or retitled.
        urls(a).clear();
        pick(a, "Rain");
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(app));
        assertEquals("Temperature", text(a, R.id.tv_type_radar));
        assertTrue(urls(a).isEmpty());

        // Closing needs no network; opening does.
        click(a.findViewById(R.id.iv_close_radar));
        assertEquals(View.GONE, menu.getVisibility());
        ShadowToast.reset();
        click(a.findViewById(R.id.iv_drop_menu));
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.getVisibility());
        // No children means the menu was not filled when opening was refused.
        assertEquals(0, menu.getChildCount());
    }

    @Test
    public void progressTimeoutAndRetryAfterThePageLoads() {
        RadarActivity a = open("Paris, France");
        WebView web = a.findViewById(R.id.web_view_radar);
        View progress = a.findViewById(R.id.rl_progress);
        String url = shadowOf(web).getLastLoadedUrl();

        // The page callbacks are invoked by hand, because the shadow WebView loads no pages.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("45%", text(a, R.id.tv_progress));
        // 90 s of looper time passes the progress timeout: the web view shows and the progress
        // hides even though the page never finished.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // After the first finish the centre is sent again at +2.5 s and +4 s.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        urls(a).clear();
        // The first resend comes 2.5 s after the finish.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(urls(a).contains("javascript:W.maps.setView([48.8566,2.3522])"));
        urls(a).clear();
        // Another 1.5 s reaches the 4 s mark, where the centre is sent again.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("javascript:W.maps.setView([48.8566,2.3522])", urls(a).get(0));
    }

    @Test
    public void backClosesWithoutResult() {
        RadarActivity a = open("Paris, France");
        click(a.findViewById(R.id.btn_back_radar));
        assertTrue(a.isFinishing());
        // Back finishes the activity without setting any result intent.
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void bannerShowsInItsContainer() {
        // The static banner is set before the activity opens and reset in finally, so no other
        // test sees it.
        AdConfig.bannerAdView = new AdView(app);
        try {
            FrameLayout ads = open("Paris, France").findViewById(R.id.fr_ads_radar);
            assertEquals(View.VISIBLE, ads.getVisibility());
            assertSame(AdConfig.bannerAdView, ads.getChildAt(0));
        } finally {
            AdConfig.bannerAdView = null;
        }
    }
}
