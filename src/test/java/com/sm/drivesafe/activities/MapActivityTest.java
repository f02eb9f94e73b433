/*
 * Drives the map screen under Robolectric. The open helper builds the activity and captures the
 * GoogleMap from its fragment. The fix helper feeds simulated GPS locations through the
 * LocationManager shadow. geocoderAnswers sets the static reply of DeviceShadows.OfflineGeocoder,
 * which long presses and marker drags read. One test covers the map type spinner, camera
 * following, dropped pins and retitling on drag; the other covers the permission request and a
 * geocoder that has no answer. The geocoder state is static and shared, so each test sets it
 * before relying on it.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sm.drivesafe.DeviceShadows;
import com.sm.drivesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The map screen, started as the dashboard starts it. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MapActivity activity;
    private GoogleMap map;

    private void start() {
        // Granting before the activity is built lets the screen have the permission from the
        // start, unlike the second test, which grants later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
    }

    private void open() {
        activity = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // getMapAsync delivers on the main looper, so the idle below is needed before map is set.
        fragment.getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map);
    }

    private void fix(double lat, double lng, float bearing) {
        // Advancing the looper clock by a second before each location spaces successive locations
        // out in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setBearing(bearing);
        // Stamps the location with the current elapsed realtime, which follows the clock just
        // advanced.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAt(double lat, double lng, LatLng actual) {
        assertEquals(lat, actual.latitude, 1e-9);
        assertEquals(lng, actual.longitude, 1e-9);
    }

    /** The address the device's geocoder answers with; null for none. */
    private void geocoderAnswers(String line) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        DeviceShadows.OfflineGeocoder.answer = line == null ? Collections.emptyList() : List.of(address);
    }

    @Test
    public void mapTypeFollowingLongPressMarkerAndDrag() {
        start();
        // Terrain is the type before any spinner choice is made.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        Spinner spinner = activity.findViewById(R.id.spinnerMapType);
        // The spinner position indexes this array; position 2 holds 0 and is left out of the loop.
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, 0, GoogleMap.MAP_TYPE_HYBRID};
        for (int position : new int[]{0, 1, 3}) {
            spinner.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("position " + position, types[position], map.getMapType());
        }

        fix(51.5, -0.12, 45);
        assertEquals(1, map.getMarkers().size());
        Marker car = map.getMarkers().get(0);
        assertAt(51.5, -0.12, car.getPosition());
        assertAt(51.5, -0.12, map.getCameraPosition().target);
        // The first location centres the camera on the car at zoom 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        assertEquals("first fix turns the map to its own bearing", 45f, map.getCameraPosition().bearing, 0.01f);
        fix(51.50002, -0.12, 0); // about 2 m: ignored
        assertAt(51.5, -0.12, car.getPosition());
        fix(51.5, -0.118, 0); // about 140 m east
        assertEquals(1, map.getMarkers().size());
        assertAt(51.5, -0.118, car.getPosition());
        assertAt(51.5, -0.118, map.getCameraPosition().target);
        assertEquals("heading from the last drawn fix", 90f, map.getCameraPosition().bearing, 0.5f);

        geocoderAnswers(null);
        // A long press asks the geocoder, and an empty answer drops no pin.
        map.longClick(new LatLng(48.85, 2.35));
        assertEquals("no address, no marker", 1, map.getMarkers().size());
        geocoderAnswers("1 Rue de Rivoli");
        map.longClick(new LatLng(48.85, 2.35));
        assertEquals(2, map.getMarkers().size());
        Marker pin = map.getMarkers().get(1);
        assertEquals("1 Rue de Rivoli", pin.getTitle());
        // The pin is draggable, which the drag checks below depend on.
        assertTrue(pin.isDraggable());

        geocoderAnswers("2 Quai Voltaire");
        // Dragging asks the geocoder again at the new position and retitles the pin; an empty
        // answer leaves the earlier title in place.
        map.dragMarker(pin, new LatLng(48.86, 2.33));
        assertEquals("2 Quai Voltaire", pin.getTitle());
        geocoderAnswers(null);
        map.dragMarker(pin, new LatLng(48.87, 2.30));
        assertEquals("no address keeps the title", "2 Quai Voltaire", pin.getTitle());
    }

    @Test
    public void asksForLocationFollowsOnceGrantedAndTakesNoAnswerFromTheGeocoder() {
        DeviceShadows.OfflineGeocoder.named = null; // a geocoder with no backend answers null
        DeviceShadows.OfflineGeocoder.answer = null;
        // The permission is not granted here, so the screen must ask for it.
        open();
        assertFalse("no layer without the permission", map.isMyLocationEnabled());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // With the null answer, a long press adds no pin.
        map.longClick(new LatLng(48.85, 2.35));
        assertEquals(0, map.getMarkers().size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is recorded first, and then the callback is called directly with the request's
        // own code and permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
        fix(51.5, -0.12, 45);
        assertEquals("updates start on the grant", 1, map.getMarkers().size());

        geocoderAnswers("1 Rue de Rivoli");
        map.longClick(new LatLng(48.85, 2.35));
        Marker pin = map.getMarkers().get(1);
        // A null answer on drag keeps the title, just as the empty list did in the first test.
        DeviceShadows.OfflineGeocoder.answer = null;
        map.dragMarker(pin, new LatLng(48.86, 2.33));
        assertEquals("1 Rue de Rivoli", pin.getTitle());
        // Resets the static geocoder state so later tests do not inherit this test's answers.
        DeviceShadows.OfflineGeocoder.reset();
    }
}
