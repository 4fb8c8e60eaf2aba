// Stand-in for Google Play services' FusedLocationProviderClient: last location from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the newest last-known fix, or with null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            return new Task<>(FusedLocationProviderApi.lastLocation(context), null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
