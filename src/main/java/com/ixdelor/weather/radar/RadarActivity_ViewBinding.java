/*
 * Binds the radar screen's views from a root view into fields of RadarActivity and sends five
 * button clicks to its handlers through debouncing listeners. The constructor looks up each
 * required view by id and casts it to the field's type. It keeps each clickable view in its own
 * field so that unbind can detach the listener later. unbind may run only once: it clears the
 * activity's view fields and the listeners, and a second call throws.
 */
package com.ixdelor.weather.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdelor.weather.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Also serves as the bound flag: it is non-null while bindings are live, and unbind sets it to
     * null.
     */
    private RadarActivity activity;
    private View backButton;
    private View dropMenuButton;
    private View closeButton;
    private View reloadButton;
    private View giftButton;

    public RadarActivity_ViewBinding(RadarActivity activity, View view) {
        this.activity = activity;

        // Butterknife's findRequiredView throws when the id is absent from the layout, and this
        // description names the field and method in that error.
        View backView = Utils.findRequiredView(view, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
        activity.btnBackRadar = Utils.castView(backView, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
        backButton = backView;
        // The debouncing listener suppresses rapid repeat clicks, so a double tap does not run
        // onBack twice.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onBack();
            }
        });

        activity.tvAddressRadar = Utils.findRequiredViewAsType(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        activity.tvTypeRadar = Utils.findRequiredViewAsType(view, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);

        View dropMenuView = Utils.findRequiredView(view, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        activity.ivDropMenu = Utils.castView(dropMenuView, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        dropMenuButton = dropMenuView;
        dropMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onShowMenuRadarOverlayType();
            }
        });

        // The close icon calls the same handler as the drop-menu icon, so both open the same
        // overlay-type menu handler.
        View closeView = Utils.findRequiredView(view, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        activity.ivCloseRadar = Utils.castView(closeView, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        closeButton = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onShowMenuRadarOverlayType();
            }
        });

        // Views without a click handler use findRequiredViewAsType, which finds and casts in one
        // step and stores no extra reference.
        activity.btnDropMenuRadar = Utils.findRequiredViewAsType(view, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
        activity.viewTitleRadar = Utils.findRequiredViewAsType(view, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
        activity.webViewRadar = Utils.findRequiredViewAsType(view, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        activity.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        activity.tvProgress = Utils.findRequiredViewAsType(view, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        activity.rlProgress = Utils.findRequiredViewAsType(view, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);

        View reloadView = Utils.findRequiredView(view, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
        activity.btnRadarReload = Utils.castView(reloadView, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
        reloadButton = reloadView;
        reloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onReload();
            }
        });

        View giftView = Utils.findRequiredView(view, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
        activity.btnRadarGift = Utils.castView(giftView, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
        giftButton = giftView;
        giftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onShowGift();
            }
        });

        activity.frDropMenuRadar = Utils.findRequiredViewAsType(view, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        activity.rlContentRadar = Utils.findRequiredViewAsType(view, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
        activity.frAdsRadar = Utils.findRequiredViewAsType(view, R.id.fr_ads_radar, "field 'frAdsRadar'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // The activity is copied into a local before the field is nulled, so its view fields can
        // still be cleared below.
        RadarActivity activity = this.activity;
        // A second unbind finds a null activity and fails here instead of calling
        // setOnClickListener on already-nulled views.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.btnBackRadar = null;
        activity.tvAddressRadar = null;
        activity.tvTypeRadar = null;
        activity.ivDropMenu = null;
        activity.ivCloseRadar = null;
        activity.btnDropMenuRadar = null;
        activity.viewTitleRadar = null;
        activity.webViewRadar = null;
        activity.progressBar = null;
        activity.tvProgress = null;
        activity.rlProgress = null;
        activity.btnRadarReload = null;
        activity.btnRadarGift = null;
        activity.frDropMenuRadar = null;
        activity.rlContentRadar = null;
        activity.frAdsRadar = null;

        // The kept View references allow listeners to be detached even though the activity's
        // fields were already nulled above.
        backButton.setOnClickListener(null);
        backButton = null;
        dropMenuButton.setOnClickListener(null);
        dropMenuButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
        reloadButton.setOnClickListener(null);
        reloadButton = null;
        giftButton.setOnClickListener(null);
        giftButton = null;
    }
}
