/*
 * Connects the platform location service to the trip recorder. onCreate registers this service as
 * a GPS listener, each location goes to whichever SpeedTracker CarLauncherActivity currently
 * exposes, and onDestroy unregisters. Binding returns null, so only start and stop calls drive the
 * service.
 */
package com.sm.drivesafe.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.sm.drivesafe.activities.CarLauncherActivity;
import com.sm.drivesafe.model.SpeedTracker;

/**
 * Runs for the length of a trip. It takes the platform GPS fixes and hands each one to the
 * dashboard's trip recorder; it stops taking them when the service is stopped.
 */
public class GpsServices extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a location service, the service stays up but never registers, so no locations
        // reach the recorder.
        if (locationManager == null) {
            return;
        }
        // A missing permission or an absent GPS provider throws here. Either error is logged, and
        // the service keeps running without receiving locations.
        try {
            // Same rate as the dashboard: every 500 ms, no minimum distance. The caller has asked
            // for the location permission; without it nothing is received.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the process is killed, the platform does not restart the service by
        // itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Locations are dropped while no recorder exists; the recorder itself ignores them while
        // it is not running.
        SpeedTracker recorder = CarLauncherActivity.getTripRecorder();
        if (recorder != null) {
            recorder.onLocationUpdate(location);
        }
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

    @Override
    public void onDestroy() {
        // Unregistering stops the platform from holding this service as a listener after it is
        // destroyed.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
