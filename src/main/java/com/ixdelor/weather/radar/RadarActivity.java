/*
 * Shows a radar map in a WebView. It loads a web page centred on stored coordinates with the saved
 * overlay layer, then steers the page by injecting JavaScript through loadUrl. A RadarPresenter
 * supplies the address and coordinates through the RadarView callbacks, and each showCoordinates
 * call re-centres the map and re-applies the current layer and its metric. A drop-down menu lets
 * the user pick a radar type, which updates the title and the layer. Page loads show a progress
 * overlay with a 90-second timeout, and after the first finished load one scheduled retry
 * re-applies the coordinates twice.
 */
package com.ixdelor.weather.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixdelor.weather.BuildFlags;
import com.ixdelor.weather.R;
import com.ixdelor.weather.activities.BaseActivity;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.AppSettings;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.radar.RadarType;
import com.ixdelor.weather.radar.dropmenu.RadarDropMenuView;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.util.radar.RadarConstants;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Serves as the presenter's RadarView and as the callback that RadarDropMenuView uses to report
 * type selections.
 */
public class RadarActivity extends BaseActivity implements RadarView {

  private static final String ADDRESS_NAME = "ADDRESS_NAME";

  @BindView(R.id.web_view_radar)
  WebView webViewRadar;

  @BindView(R.id.view_title_radar)
  LinearLayout viewTitleRadar;

  @BindView(R.id.btn_back_radar)
  LinearLayout btnBackRadar;

  @BindView(R.id.btn_radar_reload)
  ImageView btnRadarReload;

  @BindView(R.id.btn_radar_gift)
  ImageView btnRadarGift;

  @BindView(R.id.tv_address_radar)
  TextView tvAddressRadar;

  @BindView(R.id.tv_type_radar)
  TextView tvTypeRadar;

  @BindView(R.id.btn_drop_menu_radar)
  LinearLayout btnDropMenuRadar;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  @BindView(R.id.tv_progress)
  TextView tvProgress;

  @BindView(R.id.rl_progress)
  RelativeLayout rlProgress;

  @BindView(R.id.rl_content_radar)
  RelativeLayout rlContentRadar;

  @BindView(R.id.iv_drop_menu)
  ImageView ivDropMenu;

  @BindView(R.id.iv_close_radar)
  ImageView ivCloseRadar;

  @BindView(R.id.fr_drop_menu_radar)
  FrameLayout frDropMenuRadar;

  @BindView(R.id.fr_ads_radar)
  FrameLayout frAdsRadar;

  private Context context;

  private RadarPresenter presenter;

  private RadarDropMenuView overlayMenu;

  /**
   * True while the drop menu is visible; toggleDropMenu flips it and onRadarTypeSelected resets
   * it.
   */
  private boolean dropMenuShown = false;

  /**
   * Created lazily by whichever of startLoadTimeout or onPageFinished runs first; the timeout and
   * the retries are all posted on it.
   */
  private Handler handler;

  /**
   * Makes sure the post-load retry is scheduled only after the first finished page load, not after
   * later ones.
   */
  private boolean retryScheduled = false;

  /**
   * Start at 0,0 and go into the initial page URL unless showCoordinates has already set them.
   */
  private double latitude = 0;
  private double longitude = 0;

  /**
   * Overlay type string, replaced from preferences in onCreate and later by menu selection.
   */
  private String currentLayer = RadarConstants.RADAR_TYPE_BASIC;

  private String addressName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radar);
    ButterKnife.bind(this);
    this.context = this;
    // The saved radar type is read before setupWebView, so the first page request already asks for
    // that overlay.
    this.currentLayer = PreferenceHelper.getRadarType(context);

    readAddressExtra();

    // addressName comes from the intent extras and stays null when the extra is missing.
    presenter = new RadarPresenter(context, addressName);
    presenter.attachView(this);
    // The presenter is attached and asked to load before the WebView is set up; a showCoordinates
    // callback arriving in between updates the fields used in the URL.
    presenter.loadRadar();

    // Set up WebView
    setupWebView();
    setupUI();

  }

  private void setupUI() {
    tvTypeRadar.setText(RadarConstants.getRadarTitle(context, currentLayer));
  }

  private void readAddressExtra() {
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey(ADDRESS_NAME)) {
      this.addressName = getIntent().getStringExtra(ADDRESS_NAME);
    }
  }

  private void toggleDropMenu() {
    // Opening the menu needs a network connection, but closing it is always allowed, even offline.
    if (!dropMenuShown && !UtilsLib.isNetworkConnect(context)) {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
      return;
    }

    dropMenuShown = !dropMenuShown;

    if (dropMenuShown) {
      showDropMenu();
    } else {
      hideDropMenu();
    }
  }

  private void showDropMenu() {
    frDropMenuRadar.setVisibility(View.VISIBLE);
    ivCloseRadar.setVisibility(View.VISIBLE);
    ivDropMenu.setVisibility(View.GONE);
    if(frDropMenuRadar != null) {
      // A new menu view is created on every open, and hideDropMenu discards it through
      // removeAllViews.
      overlayMenu = new RadarDropMenuView(getActivityContext(), this);
      frDropMenuRadar.addView(overlayMenu);
    }
  }

  private void hideDropMenu() {
    frDropMenuRadar.removeAllViews();
    frDropMenuRadar.setVisibility(View.GONE);
    ivCloseRadar.setVisibility(View.GONE);
    ivDropMenu.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.btn_back_radar)
  void onBack() {
    onBackPressed();
  }

  @OnClick(R.id.btn_radar_reload)
  void onReload() {
    // Reload only re-sends the map-centre and layer scripts to the loaded page; it does not reload
    // the page.
    showCoordinates(latitude, longitude);
  }

  @OnClick(R.id.btn_radar_gift)
  void onShowGift() {

  }

  @OnClick({R.id.btn_drop_menu_radar, R.id.iv_drop_menu})
  void onShowMenuRadarOverlayType() {
    toggleDropMenu();
  }

  @Override
  public void onRadarTypeSelected(RadarType item) {
    // Reset here because the menu is closed directly rather than through toggleDropMenu.
    dropMenuShown = false;
    tvTypeRadar.setText(item.title);

    hideDropMenu();

    currentLayer = item.type;
    changeLayer(item.type);
  }

  void changeLayer(String type) {
    // The script has the form W.store.set('overlay', '<key>'), with the key looked up for this
    // type.
    String js = "W.store.set('overlay', '" + RadarConstants.getOverlayKey(type) + "')";
    webViewRadar.loadUrl("javascript:" + js);
    DebugLog.loge("changeLayer\n" + js);

    changeMetric(type);
  }

  void changeMetric(String type) {
    String metric = RadarConstants.getMetric(getActivityContext(), type);
    // Types without a metric return an empty string, and then no setMetric script is sent.
    if (metric.isEmpty()) return;

    String js = "W.overlays." + RadarConstants.getOverlayKey(type) + ".setMetric('" + metric + "')";
    webViewRadar.loadUrl("javascript:" + js);
    DebugLog.loge("changeMetric:\n" + js);
  }

  @Override
  public void showAddress(Address address) {
    tvAddressRadar.setText(address.getFormatted_address());
    // The title comes from the saved preference rather than from currentLayer.
    tvTypeRadar.setText(RadarConstants.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
  }

  @Override
  public void showSettings(AppSettings appSettings) {

  }

  @Override
  public void showCoordinates(double lat, double lon) {
    try {
      this.latitude = lat;
      this.longitude = lon;
      // Di chuyển bản đồ tới tọa độ
      webViewRadar.loadUrl("javascript:" + "W.maps.setView([" + lat + "," + lon + "])");

      // The layer and its metric are re-applied after every move.
      changeLayer(currentLayer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void setupWebView() {
    webViewRadar.getSettings().setJavaScriptEnabled(true);

    // The first request carries the coordinates, the overlay key and any metric query for the
    // current layer.
    webViewRadar.loadUrl("https://radar.example/en/radar-mobile?lat="
            + latitude + "&lng=" + longitude + "&overlay=" + RadarConstants.getOverlayKey(currentLayer) + RadarConstants.getMetricQuery(getActivityContext(), currentLayer));

    webViewRadar.setBackgroundColor(Color.TRANSPARENT);

    webViewRadar.getSettings().setSupportZoom(true);
    webViewRadar.getSettings().setAllowContentAccess(true);

    try {
      // Resumed explicitly here, and any failure is swallowed.
      webViewRadar.onResume();
    } catch (Exception e) {
      e.printStackTrace();
    }

    webViewRadar.setWebChromeClient(new WebChromeClient() {
      @Override
      @SuppressLint("DefaultLocale")
      public void onProgressChanged(WebView view, int progress) {
        try {
          // progress runs from 0 to 100, so 42 shows as 42%; the doubled %% yields a literal
          // percent sign.
          tvProgress.setText(String.format("%d%%", progress));
        } catch (Exception ignored) {
        }
      }
    });

    webViewRadar.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Every new page load hides the WebView behind the progress overlay and restarts the
        // 90-second timeout.
        webViewRadar.setVisibility(View.INVISIBLE);
        rlProgress.setVisibility(View.VISIBLE);

        // Timeout fallback
        startLoadTimeout();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Load xong → hiện radar, ẩn loading
        try {
          if (handler == null) handler = new Handler();
          // Cancelling the timeout here means it fires only for loads that never finish.
          handler.removeCallbacks(loadTimeoutRunnable);
        } catch (Exception ignored) {}

        if (rlProgress != null) {
          rlProgress.setVisibility(View.GONE);
          webViewRadar.setVisibility(View.VISIBLE);
        }


        // Lần đầu → thử lại sau 2.5s
        if (!retryScheduled) {
          retryScheduled = true;
          // After the first finish, retryLoad runs 2.5 s later on the shared handler.
          handler.postDelayed(this::retryLoad, 2500);
        }
      }

      private void retryLoad() {
        //Only exec first time
        if (rlProgress != null) {
          // If the current layer is not temperature, the temperature overlay's metric is applied
          // before the map is re-centred.
          if(!currentLayer.equalsIgnoreCase(RadarConstants.OverlayType.TEMPERATURE.toString())) {
            changeMetric(RadarConstants.OverlayType.TEMPERATURE.toString());
          }
          // showCoordinates re-applies the centre and the current layer; a second pass follows 1.5
          // s later, so centring happens about 2.5 s and 4 s after the first finish.
          showCoordinates(latitude, longitude);
          handler.postDelayed(this::reloadCoordinates, 1500);
        }
      }

      private void reloadCoordinates() {
        showCoordinates(latitude, longitude);
      }

      @Override
      public void onReceivedSslError(WebView view,
                                     SslErrorHandler handler,
                                     SslError error) {
        // Delegates to the default handling, which cancels the load when an SSL error occurs.
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        DebugLog.loge("");

      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        DebugLog.loge("");

      }

    });



  }

  private void startLoadTimeout() {
    if (handler == null) handler = new Handler();
    handler.removeCallbacks(loadTimeoutRunnable);
    // 90_000 ms is 90 seconds, and removing first keeps at most one timeout pending.
    handler.postDelayed(loadTimeoutRunnable, 90_000);
  }

  Runnable loadTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (webViewRadar != null) {
        // On timeout, loading stops and whatever has rendered so far replaces the progress
        // overlay.
        webViewRadar.stopLoading();
        rlProgress.setVisibility(View.GONE);
        webViewRadar.setVisibility(View.VISIBLE);
      }
    }
  };

  @Override
  protected void onResume() {
    super.onResume();

    // The banner shows only when BuildFlags.adsEnabled is set, and it is requested again on every
    // resume.
    if(BuildFlags.adsEnabled) {
      AdHelper.showBannerInContainer(frAdsRadar, AdConfig.bannerAdView);
    }



  }

  @Override
  protected void onDestroy() {
    try {
      // Pending timeout and retry callbacks are removed before the WebView is destroyed, so none
      // of them runs against it afterwards.
      if (handler != null) handler.removeCallbacksAndMessages(null);
      webViewRadar.stopLoading();
      presenter.detachView();
      // Any exception during teardown is swallowed so that super.onDestroy still runs.
      webViewRadar.destroy();
    } catch (Exception ignore) {
    }
    super.onDestroy();
  }
}
