package com.renbevo.muve;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Told by Locationservice (through MyApplication) of each new location and of the connected
 * location client with its request.
 */
public interface LocationServiceListner {
    void userLocationChange(Location location);

    void googleApiclientConnected(GoogleApiClient googleApiClient, LocationRequest locationRequest);
}
