/*
 * Robolectric tests of the My locations screen, driven through its real views against the local
 * replacement server. Searches type into the search field and then wait on the result list.
 * Additions and deletions go through list rows and confirmation dialogs. Each outcome is checked
 * both in the stored places and in MainActivity's pager after the screen's result is handed back.
 * The idle helpers step the main looper with short real sleeps, because replies from other threads
 * post to it. Tests involving MainActivity must start it first, open the screen from the intent
 * MainActivity recorded, and finish through back or delivered so that the result reaches
 * MainActivity.
 */
package com.ixdelor.weather.activities;

import static com.ixdelor.weather.TestServer.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.fragments.NavigationDrawerFragment;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.util.LocationDataHelper;
import com.ixdelor.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** My locations: search offline and online, add, delete, the current-location switch, and the result MainActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    /**
     * Application context used for the stored places and flags; Robolectric gives each test a
     * fresh application, so saved data does not carry over.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper (and the threads posting to it) for about ms. */
    private static void idle(long ms) throws InterruptedException {
        // Each pass advances looper time by 100 ms and sleeps 20 ms of real time so that worker
        // threads can post. For example, idle(500) makes 5 passes, about 100 ms of wall time.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static List<String> results(Activity a) {
        ListView list = a.findViewById(R.id.lv_search_result);
        List<String> names = new ArrayList<>();
        // A hidden list counts as no results, even if its adapter still holds items from an
        // earlier search.
        if (list.getVisibility() != View.VISIBLE) return names;
        // Names are read from the adapter rather than from the laid-out rows, so results scrolled
        // off screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Address) list.getAdapter().getItem(i)).getFormatted_address());
        return names;
    }

    /**
     * The tests rely on a text change alone to start the search; nothing waits here.
     */
    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_search_location)).setText(text);
    }

    private static void pick(Activity a, String name) throws Exception {
        // Polls for up to 15 s; if the name never appears, the assertion fails the test.
        assertTrue(TestServer.await(() -> results(a).contains(name)));
        ListView list = a.findViewById(R.id.lv_search_result);
        // Gives the ListView a layout pass so that its child rows exist for the click.
        idle(200);
        // getChildAt counts laid-out children, which matches the adapter index only while the list
        // is unscrolled; a name at index 2 clicks the third row.
        list.getChildAt(results(a).indexOf(name)).performClick();
    }

    /**
     * Idling first lets the RecyclerView lay out; findViewHolderForAdapterPosition returns null
     * for a row that is not laid out, and itemView would then throw.
     */
    private static View row(Activity a, int position) throws InterruptedException {
        idle(200);
        RecyclerView rv = a.findViewById(R.id.rv_my_location);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm() throws InterruptedException {
        // Takes the most recent dialog, which must be the confirmation opened by the click just
        // before.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    private static List<String> names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address a : addresses) names.add(a.getFormatted_address());
        return names;
    }

    /** The places of the main screen's pager as its title names them page by page: [last, places..., ad page, first] less the copies and the ad page. */
    private static List<String> pages(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        TextView title = main.findViewById(R.id.tvTitle);
        List<String> names = new ArrayList<>();
        pager.setCurrentItem(0, false);
        for (int i = 1; i < pager.getAdapter().getCount() - 2; i++) {
            pager.setCurrentItem(i, false);
            names.add(title.getText().toString());
        }
        // Leaves the pager on the first real place, where later assertions start from.
        pager.setCurrentItem(1, false);
        return names;
    }

    /** A started MainActivity of a user who had switched the current location off. */
    private MainActivity startMain() throws Exception {
        TestServer.start();
        // Both flags are written before the activity is built, so that setup already sees them.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time let startup, including its requests to the test server,
        // settle.
        idle(3000);
        return main;
    }

    /** Starts the My locations screen that MainActivity asked for with request 110. */
    private static ActivityController<MyLocationActivity> opened(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        // Request code 110 is how MainActivity recognises the result coming back from this screen.
        assertEquals(110, started.requestCode);
        assertEquals(MyLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // Building from the recorded intent gives the screen exactly the extras MainActivity sent.
        return Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup();
    }

    /** Back on My locations, then its result delivered to MainActivity as Android does. */
    private static void back(MainActivity main, ActivityController<MyLocationActivity> screen) throws Exception {
        screen.get().onBackPressed();
        delivered(main, screen);
    }

    private static void delivered(MainActivity main, ActivityController<MyLocationActivity> screen) throws Exception {
        // A result is only handed back when the screen has finished itself.
        assertTrue(screen.get().isFinishing());
        // get, rather than peek, consumes the recorded start, so a later call to opened sees the
        // next one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not route results on its own; receiveResult passes the screen's code
        // and data to MainActivity's onActivityResult.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        // Half a second lets MainActivity rebuild its pages from the result before the test checks
        // them.
        idle(500);
    }

    @Test
    public void offlineSearchFindsFamousCities() throws Exception {
        // With the server unreachable, only the imported list can answer.
        TestServer.down();
        LocationDataHelper.importFamousCities(context, WeatherUtils.readAssetFile(context, "Famous_Cities"));
        Activity a = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        search(a, "par");
        assertTrue(TestServer.await(() -> !results(a).isEmpty()));
        // The wait ends at the first result; the extra idle lets any later update land before the
        // exact list is compared.
        idle(500);
        assertEquals(Arrays.asList("Paris, France"), results(a));
        // While results show, the block of saved locations is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_my_locations).getVisibility());
    }

    @Test
    public void onlineGeocodeFindsPlaceNotInOfflineListAndKeepsItForOfflineSearch() throws Exception {
        TestServer.start();
        // Before the famous cities are imported the offline search has nothing to match.
        assertTrue(ApplicationModules.getInstants().getFamousCities(context).isEmpty());
        Activity a = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        search(a, "tokyo");
        assertTrue(TestServer.await(() -> results(a).contains("Tokyo, Japan")));

        // The answer was kept: with the server gone, the offline search finds it by a word start.
        TestServer.down();
        // Clearing the field and idling ends the earlier search, so that "tok" starts a new
        // offline one.
        search(a, "");
        idle(1000);
        search(a, "tok");
        assertTrue(TestServer.await(() -> results(a).contains("Tokyo, Japan")));
    }

    @Test
    public void emptySearchShowsNothingAndAsksNoServer() throws Exception {
        TestServer.start();
        LocationDataHelper.importFamousCities(context, WeatherUtils.readAssetFile(context, "Famous_Cities"));
        List<Object> asked = new ArrayList<>();
        // Counts only queued requests tagged SEARCH_ADDRESS; the count is taken when they enter
        // the queue, before any reply.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && "SEARCH_ADDRESS".equals(request.getTag())) asked.add(request);
        });
        Activity a = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // "par" typed and wiped before the offline answer came: that late answer must ask nobody.
        search(a, "par");
        // Text made only of spaces is treated the same as an empty field.
        search(a, "  ");
        idle(1500);
        assertTrue(results(a).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.lv_search_result).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_my_locations).getVisibility());
        assertTrue(asked.isEmpty());
        search(a, "par");
        // A real query after the empty one does reach the server, exactly once.
        assertTrue(TestServer.await(() -> asked.size() == 1));
    }

    @Test
    public void addTwoPlacesThenBackGivesTwoPages() throws Exception {
        MainActivity main = startMain();
        LocationDataHelper.importFamousCities(context, WeatherUtils.readAssetFile(context, "Famous_Cities"));
        // A tap on the toolbar title opens My locations for result.
        main.findViewById(R.id.llTitleToolbar).performClick();
        ActivityController<MyLocationActivity> screen = opened(main);
        search(screen.get(), "par");
        pick(screen.get(), "Paris, France");
        search(screen.get(), "london");
        pick(screen.get(), "London, United Kingdom");
        // Places are stored in the order they were picked.
        assertEquals(Arrays.asList("Paris, France", "London, United Kingdom"), names(Preference.getAddressList(context)));
        // Row 1 is the second saved place.
        assertTrue(((TextView) row(screen.get(), 1).findViewById(R.id.tvInfoLocation)).getText().toString().startsWith("London"));

        back(main, screen);
        assertEquals(Arrays.asList("Paris, France", "London, United Kingdom"), pages(main));
        // After the return, the drawer is expected to be unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));

        // A tap on a saved place shows its page; back with nothing changed leaves the pages and frees the drawer too.
        main.onDrawerItemSelected(0);
        screen = opened(main);
        // A tap on a row picks that place and finishes the screen, so delivered is called without
        // a back press.
        row(screen.get(), 1).performClick();
        delivered(main, screen);
        assertEquals("London, United Kingdom", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        main.openMyLocation();
        screen = opened(main);
        back(main, screen);
        // Back with nothing changed reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertEquals(Arrays.asList("Paris, France", "London, United Kingdom"), pages(main));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void deleteOneThenTwoInSelectMode() throws Exception {
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("Oslo, Norway", 59.9139, 10.7522));
        Preference.saveAddress(context, place("Lima, Peru", -12.0464, -77.0428));
        MainActivity main = startMain();
        // Three saved places give three pages, because the current-location page is off.
        assertEquals(3, pages(main).size());

        main.openMyLocation();
        ActivityController<MyLocationActivity> screen = opened(main);
        // The delete icon on row 1 targets Oslo, the middle place.
        row(screen.get(), 1).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals(Arrays.asList("Paris, France", "Lima, Peru"), names(Preference.getAddressList(context)));
        back(main, screen);
        assertEquals(Arrays.asList("Paris, France", "Lima, Peru"), pages(main));

        main.onDrawerItemSelected(0);
        screen = opened(main);
        Activity a = screen.get();
        // Once select mode is on, a tap on a row selects it instead of picking it.
        a.findViewById(R.id.tv_select_locations).performClick();
        row(a, 0).performClick();
        row(a, 1).performClick();
        a.findViewById(R.id.tv_delete_selected).performClick();
        confirm();
        assertTrue(Preference.getAddressList(context).isEmpty());
        back(main, screen);
        // Deleting every place leaves no place pages.
        assertTrue(pages(main).isEmpty());
    }

    @Test
    public void currentLocationSwitchMakesFirstPageTheCurrentPlace() throws Exception {
        Preference.saveAddress(context, place("Oslo, Norway", 59.9139, 10.7522));
        MainActivity main = startMain();
        main.openMyLocation();
        ActivityController<MyLocationActivity> screen = opened(main);
        // The switch stores its state at once, before the screen closes.
        screen.get().findViewById(R.id.switch_current_location).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));
        back(main, screen);
        // The place itself comes from the IP location that the return starts.
        assertTrue(TestServer.await(() -> ApplicationModules.getCurrentAddress(context) != null));
        idle(500);
        // Position 1 is the first real page, now the current place.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        Address current = ApplicationModules.getCurrentAddress(context);
        assertTrue(current.getGeometry() != null);
        // The current place comes before the saved ones.
        assertEquals(Arrays.asList(current.getFormatted_address(), "Oslo, Norway"), pages(main));
    }
}
