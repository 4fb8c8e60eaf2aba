// Stand-in for Google Play services' SettingsApi: the location-settings check answers SUCCESS when the GPS or
// network provider of Android's LocationManager is enabled, else RESOLUTION_REQUIRED (open the settings screen).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        android.location.LocationManager lm = FusedLocationProviderApi.manager(client.getContext());
        boolean gps = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        Status status = new Status(gps || network ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates(gps, network)));
    }
}
