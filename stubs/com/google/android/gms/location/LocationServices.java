// Stands in for Play services' LocationServices (com.google.android.gms.location), which ships with
// play-services-location and needs the Play services app. Its FusedLocationApi hands on fixes from
// the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocationApi();

    private LocationServices() {
    }
}
