/*
 * Shows a map that follows the device with a navigation marker and lets the user drop draggable
 * markers titled with reverse-geocoded addresses. onCreate wires the map fragment, the fused
 * location client, the back button and the map-type spinner; onMapReady configures the map, asks
 * for fine location permission when it is missing and centres on the geocoded place "london".
 * Location updates start in onStart or after a grant, stop in onStop, and arrive on the main
 * looper through locationCallback, which passes each fix to updateLocation only once the map
 * exists. updateLocation keeps lastLocation and marker across calls to filter small moves and to
 * orient the camera.
 */
package com.sm.drivesafe.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;
import com.sm.drivesafe.R;

import java.io.IOException;
import java.util.List;

public class MapActivity extends FragmentActivity
        implements GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {
    private GoogleMap map;
    private ProgressBar progressBar;
    private Geocoder geocoder;
    FusedLocationProviderClient fusedLocationClient;
    LocationRequest locationRequest;
    /**
     * Last accepted fix, null until the first one; updateLocation uses it both for the 5-metre
     * filter and as the start point of the camera heading.
     */
    Location lastLocation;
    /**
     * Navigation marker that tracks the device, created on the first accepted fix and moved
     * afterwards; it is separate from the markers added by long clicks.
     */
    Marker marker;
    AppCompatImageView ivBack;
    AppCompatSpinner spinnerMapType;
    /**
     * Fixes that arrive before onMapReady has stored the map are dropped, not queued.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (map != null) {
                updateLocation(locationResult.getLastLocation());
            }
        }
    };
    /**
     * Matched in onRequestPermissionsResult so that only the request made in onMapReady triggers
     * the follow-up steps.
     */
    private int permissionRequestCode = 10001;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        geocoder = new Geocoder(this);
        progressBar = findViewById(R.id.pbMap);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // High-accuracy fixes every 500 ms; a fastest interval equal to the interval keeps fused
        // updates from arriving more often than that.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        spinnerMapType = findViewById(R.id.spinnerMapType);

        // Spinner positions map to map types through setMapTypeFromIndex, so the order of
        // map_type_value must match cases 0 to 3.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.map_type_value, R.layout.item_spinner);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        spinnerMapType.setAdapter(adapter);
        spinnerMapType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        setMapTypeFromIndex(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Index 2 is terrain; if the map is not ready when the listener runs, setMapTypeFromIndex
        // does nothing, and onMapReady applies terrain itself so spinner and map agree.
        spinnerMapType.setSelection(2);


    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Reverse-geocodes the pressed point to at most one address and titles a draggable marker
        // with its first line; an empty result or IOException adds no marker.
        try {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList != null && !addressList.isEmpty()) {
                String address = addressList.get(0).getAddressLine(0);
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(address).draggable(true);
                map.addMarker(markerOptions);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Matches the spinner's initial index 2.
        this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        this.map.setOnMapLongClickListener(this);
        this.map.setOnMarkerDragListener(this);
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        // Without the fine location grant the location layer stays off and the request below is
        // made; a grant enables it in onRequestPermissionsResult.
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            this.map.setMyLocationEnabled(true);
        }
        this.map.setOnMyLocationButtonClickListener(this);
        this.map.getUiSettings().setCompassEnabled(false);
        if (!granted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this.permissionRequestCode);
        }

        // The initial camera goes to the geocoded place at zoom 16; if the lookup is empty or
        // throws, the camera stays where the map put it.
        try {
            List<Address> addressList = geocoder.getFromLocationName("london", 1);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The title is re-geocoded from the new position; an empty result or IOException keeps the
        // old title.
        LatLng latLng = marker.getPosition();
        try {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList != null && !addressList.isEmpty()) {
                String address = addressList.get(0).getAddressLine(0);
                marker.setTitle(address);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMarkerDragStart(Marker marker) {

    }


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default handling, which moves the camera to the user's
        // location.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a grant of the single requested permission enables the location layer, starts the
        // updates that onStart skipped and jumps to the last known fix. A denial leaves the map
        // unchanged.
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
            startLocationUpdates();
            moveToLastLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates start here only when permission is already granted; otherwise they start from
        // onRequestPermissionsResult. onStop removes them, pairing start and stop for each visible
        // period.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

    }

    /**
     * Positions 0 to 3 become normal, satellite, terrain and hybrid; other indexes and a null map
     * are ignored.
     */
    private void setMapTypeFromIndex(int index) {
        if (map != null)
            switch (index) {
                case 0:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 2:
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case 3:
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
            }
    }

    private void updateLocation(Location location) {
        // Hides the progress bar on the first fix, then drops fixes within 5 metres of the last
        // accepted one. For example, two moves of 3 m: the first is dropped, and since
        // lastLocation stays put, the second is measured as 6 m from it and accepted.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Ignore updates that moved less than 5 metres
        if (lastLocation != null) {
            double distance = SphericalUtil.computeDistanceBetween(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
            if (distance < 5) {
                return;
            }
        }
        // On the first accepted fix no earlier point exists to compute a heading from, so the
        // camera uses the fix's own bearing.
        if (marker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation));
            markerOptions.rotation(0);
            marker = map.addMarker(markerOptions);
            updateCamera(location.getBearing(), location);
        } else {
            // lastLocation is non-null here because the marker is only created in the same call
            // that sets it. The marker icon stays unrotated while the camera bearing follows the
            // heading from the previous accepted point, for example 90 for a move due east.
            marker.setPosition(latLng);
            marker.setRotation(0);
            double heading = SphericalUtil.computeHeading(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
            updateCamera(heading, location);
        }


        // Only accepted fixes are stored, so the filter compares against the last point the camera
        // moved to.
        lastLocation = location;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        map.setMyLocationEnabled(true);

    }

    @SuppressLint("MissingPermission")
    private void moveToLastLocation() {
        // The last known location arrives asynchronously and may be null when none is cached; then
        // the camera is left alone, otherwise it jumps there at zoom 20.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                moveCameraToLocation(location);
            }

            public void moveCameraToLocation(Location location) {
                // No cached location is available yet
                if (location == null) {
                    return;
                }
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
            }
        });

    }

    /**
     * Animates to the fix at zoom 16 with the bearing in degrees; needs map to be set, which holds
     * for its callers in updateLocation.
     */
    public void updateCamera(double bearing, Location location) {
        CameraPosition newPos = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .bearing((float) bearing)
                .zoom(16)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
    }


}
