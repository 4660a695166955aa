// Stands in for the Mobile Ads SDK's AdRequest (com.google.android.gms.ads), which is not served.
// A plain value: with no ad server, every load made with it fails with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
