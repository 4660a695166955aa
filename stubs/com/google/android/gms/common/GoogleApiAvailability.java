// Stands in for Play services' GoogleApiAvailability (com.google.android.gms.common), which ships
// with play-services-base and needs the Play services app. The location client of this stand-in
// runs on the platform's LocationManager, so it is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
