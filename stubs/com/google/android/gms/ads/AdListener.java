// Stands in for the Mobile Ads SDK's AdListener (com.google.android.gms.ads), which is not served.
// The app overrides these callbacks; this stand-in's loads only ever report onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
