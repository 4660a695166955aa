/*
 * Drives the widget guide and widget settings screens under Robolectric by clicking real views and
 * menu items, then reading titles, pager position, widget views and saved preferences. The click
 * helper drains the main looper after each click, so fragment swaps and redraws have run before
 * the next assertion. The settings test first uses WidgetsTest's static helpers to keep just the
 * 4x1 update receiver and to save a place with a cached forecast, so the widget it creates has
 * weather to draw.
 */
package com.ixdelor.weather.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.widgets.WidgetPreferences;
import com.ixdelor.weather.widgets.WidgetProvider_4x1;
import com.ixdelor.weather.widgets.WidgetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The "App widgets" screen with its how-to-add guide, and the "Widget settings" screen with the opacity screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {
    /**
     * Application context: the widget manager and the opacity preference are read through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Work that a click posts to the main looper runs only when the looper is idled. Idling here
     * makes that work visible to the assertions that follow.
     */
    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guidePagesThroughToOkGotIt() {
        AppWidgetsGuideActivity a = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_app_widgets);
        assertEquals(16, list.getAdapter().getItemCount());
        // Clicking the card in the first list row opens the guide, which replaces the action bar
        // title.
        click(list.getChildAt(0).findViewById(R.id.card_view));
        assertEquals("How to add a widget", a.getSupportActionBar().getTitle());

        TextView button = a.findViewById(R.id.tv_next_guide);
        ViewPager pager = a.findViewById(R.id.pager_widget_guide);
        // The guide has four pages. Three clicks on the next control move the pager from 0 to 3,
        // and the button reads Next on each of pages 0 to 2.
        for (int page = 0; page < 3; page++) {
            assertEquals("Next", button.getText().toString());
            click(a.findViewById(R.id.ll_next_page));
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals("OK, got it", button.getText().toString());
        // On the last page the label reads OK, got it, and clicking it closes the guide. The guide
        // fragment and every page fragment must be gone, and the list's title must be back.
        click(a.findViewById(R.id.ll_next_page));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("AppWidgetsGuideFragment"));
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            assertFalse("a page outlives the guide", f instanceof PagerWidgetGuideItem);
        }
        assertEquals("App widgets", a.getSupportActionBar().getTitle());
        // Reopening from the menu must start a fresh guide on page 0 with the Next label, not on
        // the old page 3.
        shadowOf(a).clickMenuItem(R.id.action_widget_guide);
        ShadowLooper.idleMainLooper();
        assertEquals("Next", ((TextView) a.findViewById(R.id.tv_next_guide)).getText().toString());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager_widget_guide)).getCurrentItem());
        // Back leaves the reopened guide before the settings menu item is tried.
        a.onBackPressed();

        shadowOf(a).clickMenuItem(R.id.action_widget_settings);
        // The test checks only the intent that the settings item starts; it does not run that
        // activity.
        assertEquals(AppWidgetSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideOutlivesRecreation() {
        // The guide is opened and the activity then recreated. Afterwards the pager's first page
        // must still show step text, and the next control must still advance it to page 1.
        ActivityController<AppWidgetsGuideActivity> controller = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_widget_guide);
        ShadowLooper.idleMainLooper();
        AppWidgetsGuideActivity a = controller.recreate().get();
        // Idling after recreate lets the restored fragments attach their page views before the
        // test looks them up.
        ShadowLooper.idleMainLooper();
        ViewPager pager = a.findViewById(R.id.pager_widget_guide);
        TextView step = pager.getChildAt(0).findViewById(R.id.tv_step_description);
        assertTrue(step.getText().length() > 0);
        click(a.findViewById(R.id.ll_next_page));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void settingSwitchAndOpacityReachTheWidget() {
        // Only the 4x1 provider stays registered and Paris is saved with the cached forecast, so
        // the new widget draws weather and shows its settings icon.
        WidgetsTest.only(context, WidgetProvider_4x1.class);
        WidgetsTest.place(context, "Paris, France", 48.85, 2.35, true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_setting_widget).getVisibility());

        AppWidgetSettingActivity a = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        // The screen's locale context has its own AppWidgetManager here (on a device all share one service), and
        // Robolectric hands the receiver the sender's context: the redraws land in that manager.
        ShadowAppWidgetManager screenWidgets = shadowOf(AppWidgetManager.getInstance(a));
        // Binding the same id in the screen's manager makes getViewFor there return the views that
        // the screen's redraws produce.
        screenWidgets.bindAppWidgetId(id, new ComponentName(context, WidgetProvider_4x1.class));
        SwitchCompat showSetting = a.findViewById(R.id.switch_show_setting_on_widget);
        assertTrue(showSetting.isChecked());
        // Switching the setting off must redraw the widget with the settings icon gone.
        click(showSetting);
        assertEquals(View.GONE, screenWidgets.getViewFor(id).findViewById(R.id.iv_setting_widget).getVisibility());

        click(a.findViewById(R.id.rl_change_opacity));
        assertEquals("Change opacity", a.getSupportActionBar().getTitle());
        SeekBar opacity = a.findViewById(R.id.seek_bar_opacity);
        assertEquals(5, opacity.getProgress());
        // The seek bar starts at 5. Setting 60 must change the preview alpha at once to 60 / 100 =
        // 0.6, before anything is applied.
        opacity.setProgress(60);
        assertEquals(0.6f, a.findViewById(R.id.iv_background_preview).getAlpha(), 1e-6);
        // Apply stores 0.6 as the transparent opacity, shows the toast and redraws the widget.
        click(a.findViewById(R.id.btn_apply));
        assertEquals(0.6f, WidgetPreferences.getTransparentOpacity(context), 1e-6);
        assertEquals("The opacity of transparent widgets has been changed.", ShadowToast.getTextOfLatestToast());
        ColorDrawable layer = (ColorDrawable) screenWidgets.getViewFor(id).findViewById(R.id.iv_background_widget).getBackground();
        // The background layer's alpha comes from the stored opacity: 0.6 × 255 = 153.
        assertEquals(153, layer.getAlpha());
    }
}
