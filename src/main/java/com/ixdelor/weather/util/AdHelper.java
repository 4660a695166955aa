/*
 * Builds banner, large banner, medium rectangle and interstitial ads with the Google Mobile Ads
 * SDK, and places banners into layout containers. Each create method picks the given ad unit id,
 * or a test unit from string resources when BuildFlags.testAds is set. It then attaches the
 * optional listener and starts loading with a request from buildAdRequest, which in test mode also
 * registers this device by the MD5 hash of its ANDROID_ID. Banners come back hidden.
 * showBannerInContainer moves one into a container when BuildFlags.adsEnabled is set, and
 * otherwise hides the container.
 */
package com.ixdelor.weather.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdelor.weather.BuildFlags;
import com.ixdelor.weather.R;
import com.utility.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {

    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (BuildFlags.testAds) {
            //Config Debugger ID
            builder.addTestDevice(getHashedDeviceId(context));
        }
        return builder.build();
    }

    public static void showBannerInContainer(ViewGroup containerView, AdView bannerAd) {
        try {
        if (BuildFlags.adsEnabled && bannerAd != null) {
            // A view can have only one parent, so the banner must leave its old container before
            // addView. Returning early when it is already in this container skips the remove and
            // re-add. removeAllViews on the old parent clears every child there, not only the
            // banner.
            if (bannerAd.getParent() != null) {
                if(bannerAd.getParent() == containerView) {
                    return;
                }
                ((ViewGroup)bannerAd.getParent()).removeAllViews();
            }
            containerView.setVisibility(View.VISIBLE);
            // Other children of the container are cleared so the banner is its only child.
            containerView.removeAllViews();
            containerView.addView(bannerAd);
        } else {
            containerView.setVisibility(View.GONE);
        }
        } catch (Exception e) {
            // Failures, such as a null container, are logged and not rethrown.
            DebugLog.loge(e);
        }
    }

    public static AdView createBannerAd(Context context, String adUnitId, AdListener adListener) {
        if(context == null){
            return null;
        }
        String adUnitIdToUse = adUnitId;
        if (BuildFlags.testAds) {
            //DFP Test AdUnit ID
            adUnitIdToUse = context.getString(R.string.banner_test_id);
        }

        AdView adView = new AdView(context.getApplicationContext());

        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitIdToUse);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        // The banner starts hidden, and no method in this class makes the banner view itself
        // visible; showBannerInContainer changes only the container.
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));

        return adView;
    }

    /**
     * Same flow as createBannerAd, with size AdSize.LARGE_BANNER and the passed context.
     */
    public static AdView createLargeBannerAd(Context context, String adUnitId, AdListener adListener) {
        if(context == null){
            return null;
        }
        String adUnitIdToUse = adUnitId;
        if (BuildFlags.testAds) {
            //DFP Test ad unit ID
            adUnitIdToUse = context.getString(R.string.banner_test_id);
        }

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adUnitIdToUse);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));

        return adView;
    }

    public static AdView createMediumRectangleAd(Context context, String adUnitId, AdListener adListener) {
        // Unlike the other create methods, a null ad unit id returns null here. Any exception
        // during setup is printed and also gives null.
        if(context == null || adUnitId == null){
            return null;
        }

        try {
            String adUnitIdToUse = adUnitId;
            if (BuildFlags.testAds) {
                //DFP Test ad unit ID
                DebugLog.loge("TEST_AD");
                adUnitIdToUse = context.getString(R.string.banner_test_id);
            }

            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adUnitIdToUse);
            if (adListener != null) {
                adView.setAdListener(adListener);
            }
            adView.setVisibility(View.GONE);
            adView.loadAd(buildAdRequest(context));

            return adView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static InterstitialAd createInterstitialAd(Context context, String adUnitId, AdListener adListener) {
        String adUnitIdToUse = adUnitId;
        // Test mode swaps in the interstitial test unit, not the banner one. Loading starts here,
        // before the caller decides to show the ad.
        if (BuildFlags.testAds) {
            //DFP Test ad unit ID
            adUnitIdToUse = context.getString(R.string.interstitial_test_id);
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitIdToUse);
        if (adListener != null) {
            interstitialAd.setAdListener(adListener);
        }
        interstitialAd.loadAd(buildAdRequest(context));

        return interstitialAd;
    }

    public static String getHashedDeviceId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String md5 = "";
            {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(android_id.getBytes());
                byte messageDigest[] = digest.digest();

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++) {
                    // Masking with 0xFF turns a signed byte into 0..255, so byte -5 becomes 251
                    // and then "fb". The loop pads one-digit values, so 10 gives "a" and then
                    // "0a", which keeps 32 hex characters for the 16-byte digest.
                    String hex = Integer.toHexString(0xFF & messageDigest[i]);
                    while (hex.length() < 2)
                        hex = "0" + hex;
                    hexString.append(hex);
                }
                md5 = hexString.toString();
            }

            // Upper case, so byte 10 ends as "0A".
            md5 = md5.toUpperCase();
            return md5;
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            // With no MD5 provider the id is an empty string.
            return "";
        }
    }
}
