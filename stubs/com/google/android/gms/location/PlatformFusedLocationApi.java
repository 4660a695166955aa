// Part of the Play services location stand-in (no class of the real library): FusedLocationApi's
// work done with the platform LocationManager. A request asks the providers its priority allows
// for updates on the main looper, after handing on their freshest last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlatformFusedLocationApi implements FusedLocationProviderApi {
    /** As with the real client, a new request for a listener replaces its earlier one. */
    private final Map<LocationListener, Registration> registrations = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the real client, which throws IllegalStateException if the client is not connected
     * yet, this registers anyway, and the first fix that arrives while it is unconnected stops the
     * registration.
     */
    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Registration previous = registrations.get(listener);
        if (previous != null) {
            previous.stop();
        }
        Registration registration = new Registration(client, request, listener);
        registrations.put(listener, registration);
        registration.start();
    }

    private static List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private final class Registration implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationRequest request;
        private final LocationListener listener;
        private final LocationManager manager;
        private int remaining;

        Registration(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            this.client = client;
            this.request = request;
            this.listener = listener;
            this.manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            this.remaining = request.numUpdates;
        }

        void start() {
            List<String> providers = providersFor(request.priority);
            providers.retainAll(manager.getAllProviders());
            Location freshest = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (freshest == null || last.getTime() > freshest.getTime())) {
                    freshest = last;
                }
            }
            if (freshest != null) {
                Location fix = freshest;
                handler.post(() -> onLocationChanged(fix));
            }
            // The platform gets the shorter of the two intervals, so defaults of 1 h and 10 min
            // allow a fix every 10 min; the library aims at interval, using fastest only as a cap.
            long minTime = Math.min(request.interval, request.fastestInterval);
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, minTime, 0f, this, Looper.getMainLooper());
            }
        }

        void stop() {
            manager.removeUpdates(this);
            if (registrations.get(listener) == this) {
                registrations.remove(listener);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            if (registrations.get(listener) != this) {
                return;
            }
            if (!client.isConnected()) {
                stop();
                return;
            }
            if (--remaining == 0) {
                stop();
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
