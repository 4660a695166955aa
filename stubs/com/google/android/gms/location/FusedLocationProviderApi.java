// Stands in for Play services' FusedLocationProviderApi (com.google.android.gms.location), which
// ships with play-services-location and needs the Play services app. The one call the app makes;
// its result, unused by the app, is left out.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
