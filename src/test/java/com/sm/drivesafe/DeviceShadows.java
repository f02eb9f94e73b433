/*
 * Robolectric shadows that replace framework behaviour for the tests. One makes GPS status
 * listener calls succeed. The other answers geocoding synchronously from two static lists, which
 * tests set and the resetter restores after each test.
 */
package com.sm.drivesafe;

import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;

/**
 * The device the tests run on, where Robolectric differs from a phone running this app
 * (robolectric.properties applies them to every test).
 */
public class DeviceShadows {

    /**
     * Android refuses GpsStatus listeners only to apps targeting above R (this one targets 30);
     * Robolectric refuses them on any API above R.
     */
    @Implements(LocationManager.class)
    public static class TargetSdk30LocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // Reports success without keeping the listener, so no GPS status callback is ever
            // delivered.
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * A geocoder without a network: a name finds {@code named} (nothing), at once rather than after
     * the platform's timeout; a point finds {@code answer}. Null stands for a geocoder with no
     * backend.
     */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        /**
         * Tests assign these before geocoding. Because they are static, the resetter below keeps
         * them from carrying over between tests.
         */
        public static List<Address> answer = Collections.emptyList();
        public static List<Address> named = Collections.emptyList();

        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d,
                                           Geocoder.GeocodeListener listener) {
            // The listener is called at once, on the calling thread, with the whole list; the
            // name, limit and bounds are ignored.
            listener.onGeocode(named);
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(answer);
        }

        /**
         * Robolectric calls this between tests, which puts both answers back to empty lists.
         */
        @Resetter
        public static void reset() {
            answer = Collections.emptyList();
            named = Collections.emptyList();
        }
    }
}
