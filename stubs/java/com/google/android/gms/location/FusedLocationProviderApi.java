// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's own LocationManager
// (GPS and network providers; under Robolectric a run sets the position through the LocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Uses only the client's Context, so it works whether or not the client is connected; the Play
     * services API requires a connected client.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client.getContext());
        android.location.LocationListener bridge = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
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
        };
        registered.put(listener, bridge);
        for (String provider : PROVIDERS) {
            try {
                // Passes the fastest interval as the minimum time and ignores the interval and
                // priority, whereas the fused provider aims at the interval and picks its sources
                // by priority.
                lm.requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(), bridge, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission or no such provider: that provider gives no updates
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener bridge = registered.remove(listener);
        if (bridge != null) {
            manager(client.getContext()).removeUpdates(bridge);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /**
     * The newer of the GPS and network last-known fixes by time, not a fused position as in Play
     * services.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation(client.getContext());
    }

    /** The newest last-known fix of the GPS and network providers, or null. */
    static Location lastLocation(Context context) {
        LocationManager lm = manager(context);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission or no such provider
            }
        }
        return best;
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
