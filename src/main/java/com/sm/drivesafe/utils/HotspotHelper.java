/*
 * Wraps the platform's local-only hotspot for one caller. enable starts it asynchronously and
 * reports on the main thread through a ResultCallback, while the instance keeps the reservation
 * that disable later closes. A disable call made before onStarted arrives has nothing to close.
 */
package com.sm.drivesafe.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

/**
 * Turns a local-only Wi-Fi hotspot on and off (API 26 and later). The reservation handed out when
 * the hotspot starts is kept, since closing it is what turns the hotspot off.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class HotspotHelper {

    private final WifiManager wifiManager;
    private WifiManager.LocalOnlyHotspotReservation reservation;

    public HotspotHelper(Context context) {
        // Taken from the application context, so the helper does not keep an activity alive. It
        // can be null, which enable reports as a failure.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Asks for the hotspot; the callback hears whether it started. A missing Wi-Fi service, a
     * missing permission or a refusal from the platform all report failure.
     */
    public void enable(final ResultCallback callback) {
        if (wifiManager == null) {
            callback.onFailure();
            return;
        }
        try {
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                    // Kept for disable. The platform stop below clears it, so disable never closes
                    // a reservation that has already ended.
                    reservation = started;
                    callback.onSuccess();
                }

                @Override
                public void onStopped() {
                    // The callback is not told here, so a hotspot the platform stops later goes
                    // unreported.
                    reservation = null;
                }

                @Override
                public void onFailed(int reason) {
                    reservation = null;
                    callback.onFailure();
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (RuntimeException e) {
            // startLocalOnlyHotspot can throw, for example when the permission is missing or this
            // caller already has an active request. Such errors become a failure report.
            e.printStackTrace();
            callback.onFailure();
        }
    }

    /**
     * Closes the reservation, which stops the hotspot. Does nothing when none is held.
     */
    public void disable() {
        if (reservation != null) {
            // Cleared after closing, so a second disable does nothing.
            reservation.close();
            reservation = null;
        }
    }
}
