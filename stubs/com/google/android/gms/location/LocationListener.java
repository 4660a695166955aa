// Stands in for Play services' LocationListener (com.google.android.gms.location), which ships with
// play-services-location and needs the Play services app: what the fused location client calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
