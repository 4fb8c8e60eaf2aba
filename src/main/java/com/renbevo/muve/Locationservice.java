package com.renbevo.muve;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location updates for the app while MainActivity lives. It connects a location client, hands it
 * with its request to the listeners registered in MyApplication, and passes on every fix. It is
 * started only once location permission is granted.
 */
public class Locationservice extends Service implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 5000;

    MyApplication myApplication;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = (MyApplication) getApplication();
        locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (SecurityException e) {
            // permission withdrawn: no updates
        }
        // The last known fix goes out first, so the map does not wait for the next update.
        Location last = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        myApplication.notifyApiClientConnected(googleApiClient, locationRequest);
        if (last != null) {
            myApplication.notifyLocationChange(last);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            myApplication.notifyLocationChange(location);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        myApplication.notifyApiClientConnected(null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
