/*
 * Runs a themed car dashboard: the stored theme number, 1 to 10, picks the layout, fonts, colors
 * and gauge views. Around it sit quick toggles for Wi-Fi, mobile data, Bluetooth, hotspot,
 * brightness and ring volume, plus a music remote, four app shortcuts, a map and a trip recorder.
 * onCreate builds everything through setUp. onResume re-reads preferences, registers listeners and
 * refreshes icons, and onPause, onStop and onDestroy take them down again. Platform GPS locations
 * drive the speed gauges and the over-limit beep, and fused locations move the map marker. The
 * shared static recorder reports through gpsUpdateListener to onGpsUpdate, which formats the
 * strings that saveTrip stores.
 */
package com.sm.drivesafe.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.common.module.storage.AppPref;
import com.github.anastr.speedviewlib.ImageLinearGauge;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.github.anastr.speedviewlib.RaySpeedometer;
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
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sm.drivesafe.R;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.SelectedApp;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.model.AppItem;
import com.sm.drivesafe.model.SpeedTracker;
import com.sm.drivesafe.service.GpsServices;
import com.sm.drivesafe.utils.AppDialogs;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.HotspotHelper;
import com.sm.drivesafe.utils.ResultCallback;
import com.sm.drivesafe.utils.log.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the sensor, GPS-status, platform-location, click, map long-click,
 * marker-drag and map-ready listener. All those callbacks arrive on this one object and share its
 * fields, so a field changed in one callback is seen by the others.
 */
public class CarLauncherActivity extends ConsentActivityBase implements SensorEventListener, GpsStatus.Listener, LocationListener, View.OnClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback {
    /**
     * Static, so one recorder is shared across instances of this activity. getTripRecorder
     * hands it to other classes, and onResume creates a fresh one when it is null.
     */
    public static SpeedTracker tripRecorder;
    /**
     * Registered in setUp and unregistered in onDestroy, so it only updates the Bluetooth
     * icon while this activity exists.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // It means the user has changed his bluetooth state.
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // An absent extra reads as BluetoothAdapter.ERROR, which matches neither case, so
                // the icon stays as it is. The turning-on and turning-off states are ignored too.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth is off.
                        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_off);
                        bluetoothIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // The user bluetooth is already enabled.
                        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_on);
                        // On uses the theme color chosen in setUp and off uses gray, the same
                        // pairing that every status icon in this class follows.
                        bluetoothIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
                        break;
                }
            }
        }

    };
    HotspotHelper hotspotHelper;
    private String logTag = "CarLauncherActivity";
    private AppPref appPref;
    private Bundle savedState;

    // Icons
    private AppCompatImageView wifiIcon;
    private AppCompatImageView mobileDataIcon;
    private AppCompatImageView bluetoothIcon;
    private AppCompatImageView hotspotIcon;
    private AppCompatImageView brightnessIcon;
    private AppCompatImageView volumeIcon;
    private AppCompatImageView playIcon;
    private AppCompatImageView nextIcon;
    private AppCompatImageView previousIcon;
    private AppCompatImageView compassBg;

    private ConstraintLayout tripLayout;
    private ConstraintLayout closeLayout;
    private AppCompatEditText tripNameEdit;
    private AppCompatTextView dateText;
    private AppCompatTextView timeText;

    private AppCompatTextView mapText;
    private AppCompatImageView appsButton;
    private AppCompatImageView filesButton;
    private AppCompatImageView cameraButton;
    private AppCompatImageView settingButton;
    private AppCompatImageView menuButton;
    private AppCompatImageView backButton;
    private AppCompatImageView editButton;
    private CardView mapCard;
    private AppCompatImageView musicAppIcon;
    private AppCompatImageView startTripButton;
    private AppCompatTextView startTripText;

    private PointerSpeedometer speedometer;
    private RaySpeedometer raySpeedometer;
    /**
     * Holds a color resource id, not a color; each use resolves it with ContextCompat.getColor.
     * setUp overwrites it from SELECTED_COLOR.
     */
    private int selectedColor = R.color.main_bg_color;
    private int selectedIconColor = R.color.icon_color_theme1;
    private AppCompatTextView speedText;
    private AppCompatTextView speedUnitText;
    private Handler mobileDataHandler;
    /**
     * Wall-clock millis set when a trip starts. clockRunnable measures elapsed time from it and
     * saveTrip stores it as the trip start. It stays 0 until the first start.
     */
    private long tripStartTime = 0;
    private long tripEndTime = 0;
    /**
     * Built when the activity is constructed, so it posts to the main looper. clockRunnable
     * reposts itself on it while a trip runs in themes 4 to 10, and toggleTrip removes it on stop.
     */
    private Handler timerHandler = new Handler();
    private AppCompatTextView timerText;
    // Buttons on Trip Panel
    private ConstraintLayout tripBackground;
    private AppCompatTextView noTripText;
    private AppCompatTextView tripNameText;
    private AppCompatTextView tripDateText;
    private AppCompatTextView speedLimitText;
    private AppCompatTextView avgSpeedText;
    private AppCompatTextView maxSpeedText;
    private AppCompatTextView distanceText;
    private AppCompatTextView endTimeText;
    private AppCompatTextView tripDurationText;
    private AppCompatTextView startTimeText;

    /**
     * Request code for the fine-location prompt made in onMapReady. onRequestPermissionsResult
     * acts only on results carrying this code.
     */
    private int locationPermissionRequest = 10001;

    private CircularProgressBar speedProgressBar;
    private AppCompatTextView totalDurationText;
    private ConstraintLayout filesLayout;
    private AppCompatImageView rightBg;
    private AppCompatTextView timerLabelText;
    // Shortcut icons
    private CircleProgressView speedCircle;
    private AppCompatImageView appIcon1;
    private AppCompatImageView appIcon2;
    private AppCompatImageView appIcon3;
    private AppCompatImageView appIcon4;
    private AppCompatImageView addAppButton;

    private ImageLinearGauge speedGauge;
    private ImageLinearGauge totalKmGauge;
    private ProgressBar themeProgressBar;
    /**
     * Percent step, one of 0, 20, 40, 60, 80 or 100 once refreshStatusIcons has bucketed the
     * system value. A raw value above 255 is kept as read. adjustBrightnessStep advances it by 20
     * and writes the matching 0 to 255 value.
     */
    private int brightnessLevel;
    /**
     * Created on the thread that constructs the activity, which is the main thread. This lets
     * clockTask post view updates to it from the Timer's background thread.
     */
    private Handler uiHandler = new Handler();
    private TimerTask clockTask;
    private Timer timer;
    /**
     * Filled by loadMusicAppInfo from the music_player preference. An empty package or title means
     * no player is chosen, and media and music-icon taps then open MusicSettingActivity.
     */
    private AppItem musicAppInfo = new AppItem();
    private AudioManager audioManager;
    private boolean skipMusicUpdate;
    /**
     * Flipped by a play tap and when the chosen player changes. musicRunnable overwrites it from
     * AudioManager.isMusicActive every 500 ms unless skipMusicUpdate is set.
     */
    private boolean musicPlaying;
    private Handler musicHandler;

    private CarLauncherDatabase database;
    /**
     * Rebuilt on every onResume by loadShortcuts. Indices 0 to 3 back the four shortcut icons, and
     * onClick checks the size before using each index.
     */
    private ArrayList<SelectedApp> shortcutApps = new ArrayList<>();
    /**
     * True from a trip start until its stop in toggleTrip. onLocationChanged drives the gauges and
     * the alarm only while it is true, and the start branch checks it before playing the start
     * sound and sweeping the gauges.
     */
    private boolean tripRunning = false;
    private Handler dialogHandler;
    /**
     * Created by showLoadingDialog when a trip stops and dismissed by showTripSavedToast three
     * seconds later.
     */
    private AlertDialog loadingDialog;
    private GoogleMap map;
    private Geocoder geocoder;
    /**
     * Null until updateLocation accepts the first fused location. After that the same marker is
     * moved on each accepted location.
     */
    private Marker positionMarker;
    private MediaPlayer beepPlayer;
    private LocationManager locationManager;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;

    /**
     * Each string has no decimals and ends in its unit. A maximum of 100 km/h shown in miles
     * becomes "62 mi/h".
     */
    private String maxSpeed;
    private String avgSpeed;
    /**
     * Meters up to 1000 and kilometers above, with one decimal. 850 m gives "850.0 m" and 2300 m
     * gives "2.3 km".
     */
    private String totalDistanceText;
    /**
     * Package seen by the previous loadMusicAppInfo call. It is null before the first call, so
     * that call only records the package.
     */
    private String lastMusicPackage;

    /**
     * Last location that updateLocation accepted. The 5 m filter and the camera heading are both
     * measured from it, not from the latest raw location.
     */
    private Location lastLocation;
    private SensorManager mSensorManager;
    /**
     * Tracks whether the trip panel (tripLayout) is shown. Every path that hides the panel also
     * clears it, so toggleTripPanel stays in step.
     */
    private boolean menuVisible;
    /**
     * Shows elapsed trip time as HH:MM:SS. Example: 3,725,000 ms gives 1 h and leaves 125,000 ms.
     * That gives 2 min and leaves 5,000 ms, which is 5 s, shown as "01:02:05".
     */
    Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            long currTime = System.currentTimeMillis();
            long passed = currTime - tripStartTime;
            //convert milliseconds to hours minute and seconds
            int hours = (int) (passed / (1000 * 60 * 60));
            passed -= (hours * 1000 * 60 * 60);
            int minutes = (int) (passed / (1000 * 60));
            passed -= (minutes * 1000 * 60);
            int seconds = (int) (passed / (1000));

            // make readable string for seconds and minutes
            String hoursS = (hours < 10)?("0" + hours):(hours + "");
            String minutesS = (minutes < 10)?("0" + minutes):(minutes + "");
            String secondsS = (seconds < 10)?("0" + seconds):(seconds + "");
            timerText.setText(hoursS + ":" + minutesS + ":" + secondsS);
            // Reposting every 500 ms keeps the seconds display from trailing the real time by up
            // to a full second. It repeats until toggleTrip removes the callback.
            timerHandler.postDelayed(this, 500);
        }
    };

    /**
     * Fused results arrive on the main looper (see startFusedUpdates). They are dropped until
     * onMapReady has set map, because updateLocation draws on it.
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
     * Polls the mobile data state, first 1000 ms after startNetworkPolling and then every 500 ms
     * until onDestroy removes it. A null result from isMobileDataOn shows the off icon.
     */
    Runnable mobileDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mobileDataIcon != null) {
                if (Boolean.TRUE.equals(isMobileDataOn())) {
                    mobileDataIcon.setImageResource(R.drawable.ic_mobiledata_on);
                    mobileDataIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
                } else {
                    mobileDataIcon.setImageResource(R.drawable.ic_mobiledata_off);
                    mobileDataIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
                }
            }
            mobileDataHandler.postDelayed(mobileDataRunnable, 500);
        }
    };
    Runnable saveDoneRunnable;
    Runnable musicRunnable;
    /**
     * Current theme number, 1 to 10, refreshed from CURRENT_THEME by initGauges, loadShortcuts and
     * onResume. Many methods branch on it because each theme layout holds a different set of gauge
     * views.
     */
    private int theme = 1;
    /**
     * Angle the compass was last animated to. It is the start angle of the next animation, so the
     * compass turns from where it stopped.
     */
    private float currentDegree = 0f;
    /**
     * Assigned in initTripViews and handed to the recorder through setListener in onResume. It
     * routes recorder updates to onGpsUpdate.
     */
    private SpeedTracker.Listener gpsUpdateListener;
    /**
     * Registered in onResume and unregistered in onStop. The Bluetooth and hotspot receivers live
     * from setUp to onDestroy instead.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiStates = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            Logger.log(logTag, "wifiStateReceiver");
            switch (wifiStates) {
                case WifiManager.WIFI_STATE_ENABLED:
                    if (wifiIcon != null) {
                        wifiIcon.setImageResource(R.drawable.ic_wifi_on);
                        wifiIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
                    }
                    // If the hotspot still reads as enabled when Wi-Fi comes on, the hotspot is
                    // switched off through setHotspotEnabled(false) and its icon is grayed.
                    if (CarLauncherActivity.this.isHotspotEnabled(CarLauncherActivity.this)) {
                        setHotspotEnabled(false);
                        if (hotspotIcon != null) {
                            hotspotIcon.setImageResource(R.drawable.ic_hotspot_off);
                            hotspotIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
                        }
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    if (wifiIcon != null) {
                        wifiIcon.setImageResource(R.drawable.ic_wifi_off);
                        wifiIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
                    }
                    // Wi-Fi going off leaves the hotspot alone and only colors its icon when it
                    // reads as enabled. Other Wi-Fi states, such as enabling or disabling, change
                    // nothing.
                    if (CarLauncherActivity.this.isHotspotEnabled(CarLauncherActivity.this)) {
                        if (hotspotIcon != null) {
                            hotspotIcon.setImageResource(R.drawable.ic_hotspot_on);
                            hotspotIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Matches the hotspot state broadcast by its action string. It is registered in setUp and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver hotspotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                Logger.log(logTag, "hotSpotBroadcastReceiver");
                // The extra's key comes from a string resource, and an absent extra reads as 0.
                final int state = intent.getIntExtra(CarLauncherActivity.this.getString(R.string.wifi_state), 0);
                // Only the values 13 and 11 change the icon: 13 to on and 11 to off. Any other
                // value leaves the icon as it is.
                if (state == 13) {
                    if (hotspotIcon != null) {
                        hotspotIcon.setImageResource(R.drawable.ic_hotspot_on);
                        hotspotIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
                    }
                } else if (state == 11) {
                    if (hotspotIcon != null) {
                        hotspotIcon.setImageResource(R.drawable.ic_hotspot_off);
                        hotspotIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
                    }
                }
            }
        }
    };

    public CarLauncherActivity() {
        // Posted 3 s after a trip stops, by toggleTrip on dialogHandler. It shows the saved toast
        // and closes the loading dialog.
        saveDoneRunnable = new Runnable() {
            @Override
            public void run() {
                showTripSavedToast();
            }
        };
        // Reposts itself every 500 ms on musicHandler, which initAudio creates just before the
        // first post, so it never runs with a null handler.
        musicRunnable = new Runnable() {
            @Override
            public void run() {

                // skipMusicUpdate stays true from the start sound's start until it finishes, so
                // the engine sound does not flip the play icon to pause.
                if (playIcon != null && audioManager != null && !skipMusicUpdate) {
                    if (audioManager.isMusicActive()) {
                        playIcon.setImageResource(R.drawable.ic_pause);
                        musicPlaying = true;
                    } else {
                        playIcon.setImageResource(R.drawable.ic_play);
                        musicPlaying = false;
                    }
                }
                musicHandler.postDelayed(musicRunnable, 500);
            }
        };
    }

    /**
     * Returns the shared static recorder. It is null until some instance has run initTripViews or
     * onResume.
     */
    public static SpeedTracker getTripRecorder() {
        return tripRecorder;
    }

    /**
     * Fires the image-capture intent without asking for a result. startActivity throws
     * ActivityNotFoundException when no app handles it.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivity(intent);
    }

    /**
     * The orientation extra is passed as a plain string name, not as an ActivityInfo constant.
     */
    private void openSettings() {
        //Open Settings Activity
        Intent intent = new Intent(CarLauncherActivity.this, SettingActivity.class);
        intent.putExtra("SCREEN_ORIENTATION", "SCREEN_ORIENTATION_LANDSCAPE");
        launchActivity(intent);
    }

    private void openFiles() {
        //Open Files Activity
        Intent intent = new Intent(CarLauncherActivity.this, FileManagerActivity.class);
        startActivity(intent);
    }

    /**
     * The app_type extra is "open" here. The add-shortcut button opens the same activity with the
     * select string instead.
     */
    private void openAllApps() {
        //Open All Apps Activity
        Intent intent = new Intent(CarLauncherActivity.this, AllAppsActivity.class);
        intent.putExtra(getString(R.string.app_type), "open");
        startActivity(intent);
    }

    /**
     * Loads the font from assets and applies it to the dashboard texts. Only timeText is checked
     * for null, so a layout that contains tvTime must also contain every other view set here.
     */
    private void applyTypeface(String name) {
        if (timeText != null) {

            Typeface font = Typeface.createFromAsset(getAssets(), name);

            timeText.setTypeface(font);
            dateText.setTypeface(font);
            totalDurationText.setTypeface(font);
            tripNameEdit.setTypeface(font);
            totalDurationText.setTypeface(font);
            startTripText.setTypeface(font);
            timerText.setTypeface(font);
            timerLabelText.setTypeface(font);
            speedText.setTypeface(font);
            speedUnitText.setTypeface(font);
        }
    }

    /**
     * Step order matters. appPref comes first because nearly every step reads preferences, and
     * bindViews runs before anything touches views. initGauges runs before initTripViews because
     * it loads theme, which initTripViews branches on. The two colors are read before any receiver
     * or poller that paints icons starts.
     */
    private void setUp() {
        appPref = AppPref.getInstance(this);
        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        bindViews();
        adjustLayoutForVersion();
        setClickListeners();

        initGauges();

        // Created once for the speed alarm and released in onDestroy. MediaPlayer.create returns
        // null on failure, and playAlarm checks for that.
        beepPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bip);

        selectedColor = appPref.getValue("SELECTED_COLOR", R.color.main_bg_color);
        selectedIconColor = appPref.getValue("SELECTED_ICON_COLOR", R.color.icon_color_theme1);
        // The map arrives later through onMapReady. Until then map is null and fused results are
        // ignored.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // location initializations
        initLocation();
        initTripViews();

        applyThemeFont();
        applyThemeBackground();
        registerBluetoothReceiver();
        registerHotspotReceiver();
        startNetworkPolling();
        initAudio();

        // Attached after initTripViews has filled the default trip name that a blank entry falls
        // back to.
        tripNameEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

    }

    /**
     * Turns the recorder's figures into display strings. speedUnits is the unit captured when
     * initTripViews built the listener, while units is re-read from SPEED_UNIT on every call. The
     * live speed text follows speedUnits; the maximum, average and unit label follow units.
     */
    private void onGpsUpdate(String speedUnits) {
        Logger.log("CarLauncherActivity", "onGpsServiceUpdate");
        double maxSpeed = tripRecorder.getMaxSpeed();
        double totalDistance = tripRecorder.getDistance();
        double currentSpeed = tripRecorder.getSpeed();
        double averageSpeed = tripRecorder.getAverageSpeed(getApplicationContext());
        String units;
        if (appPref.getValue("SPEED_UNIT", "km/h").equalsIgnoreCase("km/h")) {
            units = "km/h";
        } else {
            units = "mi/h";
            // Multiplying by 0.62 converts km/h to mi/h, so a 100 km/h maximum becomes 62 mi/h.
            maxSpeed = maxSpeed * 0.62;
            averageSpeed = averageSpeed * 0.62;
        }
        // Themes 2 to 10 show a numeric speed text; theme 1 skips it here.
        if (theme == 2 || theme == 3 || theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9 || theme == 10) {
            if (speedUnits.equalsIgnoreCase("mi/h")) {
                speedText.setText(String.format("%.0f", currentSpeed * 0.62));
            } else {
                speedText.setText(String.format("%.0f", currentSpeed));
            }
            speedUnitText.setText(units);
        }

        String distanceUnits;
        // Distance is treated as meters. Up to 1000 it stays in meters and above that it is
        // divided into kilometers, so 1000 shows "1000.0 m" and 1500 shows "1.5 km".
        if (totalDistance <= 1000) {
            distanceUnits = "m";
        } else {
            totalDistance = totalDistance / 1000;
            distanceUnits = "km";
        }
        this.maxSpeed = String.format("%.0f %s", maxSpeed, units);
        avgSpeed = String.format("%.0f %s", averageSpeed, units);
        totalDistanceText = String.format("%.1f %s", totalDistance, distanceUnits);
        Logger.log("CarLauncherActivity", "totalDistance >> " + totalDistanceText);
        // In themes 4 to 10, totalDurationText shows the distance string, not a duration.
        if ((theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9 || theme == 10)) {
            totalDurationText.setText(totalDistanceText);
        }


    }

    /**
     * musicHandler is created before the first post because musicRunnable reposts on this same
     * handler. The first poll runs 500 ms later.
     */
    private void initAudio() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        musicHandler = new Handler();
        musicHandler.postDelayed(musicRunnable, 500);
    }

    /**
     * The first check runs 1000 ms after setup. mobileDataRunnable then repeats every 500 ms on
     * this handler.
     */
    private void startNetworkPolling() {
        mobileDataHandler = new Handler();
        mobileDataHandler.postDelayed(mobileDataRunnable, 1000);
    }

    private void registerWifiReceiver() {
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }

    private void registerHotspotReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(hotspotReceiver, intentFilter);
    }

    /**
     * Flips the adapter state. The icon changes later, when bluetoothReceiver gets the state
     * broadcast, not here. With no adapter, only the toast shows.
     */
    private void toggleBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            showLongToast(getString(R.string.not_have_bluetooth_capabilities), true);
        }
        // If Bluetooth is off (!isEnabled), turn it on, else if Bluetooth is enabled, turn it off.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        } else if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Calls the connectivity manager's getMobileDataEnabled by reflection. The result is null when
     * the manager is absent or the call fails, so callers compare it with Boolean.TRUE and treat
     * null as off.
     */
    private Boolean isMobileDataOn() {
        Boolean mobileDataEnabled = null;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        try {
            Method getMobileDataEnabledMethod = null;
            if (manager != null) {
                getMobileDataEnabledMethod = Class.forName(manager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);
            }
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(manager);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return mobileDataEnabled;
    }

    /**
     * Above LOLLIPOP nothing is switched here; a dialog offers to open the data-usage settings
     * screen instead. API 21 and below use the reflective path.
     */
    private void setMobileDataEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            AppDialogs.showWifiSettingDialog(this, getString(R.string.internet_setting),
                    getString(R.string.from_internet_settings),
                    R.drawable.ic_mobiledata_on, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
        } else {
            // Older platforms toggle mobile data through the hidden connectivity service
            try {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                Method setMobileDataMethod = null;
                Field serviceField = null;
                if (manager != null) {
                    // Reads the manager's mService field, then calls setMobileDataEnabled(boolean)
                    // on that service object. Any reflection failure is caught, and the state
                    // stays unchanged.
                    serviceField = Class.forName(manager.getClass().getName()).getDeclaredField("mService");
                    serviceField.setAccessible(true);
                }
                Object service = serviceField.get(manager);
                if (service != null) {
                    setMobileDataMethod = Class.forName(service.getClass().getName())
                            .getDeclaredMethod("setMobileDataEnabled", boolean.class);
                }
                if (setMobileDataMethod != null) {
                    setMobileDataMethod.setAccessible(true);
                    setMobileDataMethod.invoke(service, enabled);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Shortcut-bar buttons take selectedIconColor, while brightness and volume take selectedColor.
     * Only appsButton is checked, so a layout with ivApps needs the other five views. It ends by
     * re-reading all status icons.
     */
    private void refreshIconColors() {

        if (appsButton != null) {
            appsButton.setColorFilter(ContextCompat.getColor(this, selectedIconColor));
            filesButton.setColorFilter(ContextCompat.getColor(this, selectedIconColor));
            settingButton.setColorFilter(ContextCompat.getColor(this, selectedIconColor));
            cameraButton.setColorFilter(ContextCompat.getColor(this, selectedIconColor));
            brightnessIcon.setColorFilter(ContextCompat.getColor(this, selectedColor));
            volumeIcon.setColorFilter(ContextCompat.getColor(this, selectedColor));
        }
        refreshStatusIcons();
    }

    /**
     * Theme numbers outside 1 to 10 match no case and leave the background unchanged. Themes 4 and
     * 5 use their top color rather than a background color.
     */
    private void applyThemeBackground() {
        switch (AppPref.getInstance(this).getValue("CURRENT_THEME", 1)) {
            case 1:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme1));
                break;
            case 2:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme2));
                break;
            case 3:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme3));
                break;
            case 4:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.top_color_theme4));
                break;
            case 5:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.top_color_theme5));
                break;
            case 6:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme6));
                break;
            case 7:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme7));
                break;
            case 8:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme8));
                break;
            case 9:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme9));
                break;
            case 10:
                tripBackground.setBackgroundColor(getResources().getColor(R.color.bg_color_theme10));
                break;
        }
    }

    /**
     * Each of the ten themes maps to one of three asset fonts; any other number applies no font.
     */
    private void applyThemeFont() {
        switch (AppPref.getInstance(this).getValue("CURRENT_THEME", 1)) {
            case 1:
            case 3:
            case 4:
            case 9:
                applyTypeface("Poppins-SemiBold.ttf");
                break;
            case 2:
            case 8:
                applyTypeface("Rajdhani-SemiBold.ttf");
                break;
            case 5:
            case 6:
            case 7:
            case 10:
                applyTypeface("JosefinSans-SemiBold.ttf");
                break;
        }
    }

    /**
     * Re-reads Wi-Fi, Bluetooth, hotspot, mobile data and brightness from the system, all in one
     * try block. A null Bluetooth adapter throws, and the catch then skips every later step,
     * brightness included; a null mobile-data result counts as off.
     */
    private void refreshStatusIcons() {
        Logger.log(logTag, "checkAll");
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiIcon.setImageResource(R.drawable.ic_wifi_on);
                wifiIcon.setColorFilter(ContextCompat.getColor(this, selectedColor));
            } else {
                wifiIcon.setImageResource(R.drawable.ic_wifi_off);
                wifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            }

            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_on);
                bluetoothIcon.setColorFilter(ContextCompat.getColor(this, selectedColor));
            } else {
                bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_off);
                bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            }

            if (isHotspotEnabled(CarLauncherActivity.this)) {
                hotspotIcon.setImageResource(R.drawable.ic_hotspot_on);
                hotspotIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
            } else {
                hotspotIcon.setImageResource(R.drawable.ic_hotspot_off);
                hotspotIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
            }

            if (Boolean.TRUE.equals(isMobileDataOn())) {
                mobileDataIcon.setImageResource(R.drawable.ic_mobiledata_on);
                mobileDataIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, selectedColor));
            } else {
                mobileDataIcon.setImageResource(R.drawable.ic_mobiledata_off);
                mobileDataIcon.setColorFilter(ContextCompat.getColor(CarLauncherActivity.this, R.color.gray));
            }

            // Reads the raw system brightness, 0 to 255, under the key held in the
            // screen_brightness string resource. An absent setting throws, is caught, and leaves
            // brightnessLevel as it was.
            float curBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    getString(R.string.screen_brightness));
            brightnessLevel = (int) curBrightnessValue;

            // Buckets the raw value into 20 percent steps so adjustBrightnessStep can continue
            // from the nearest step. For example, 128 falls in 103 to 153 and becomes 60. A value
            // above 255 matches no bucket and stays as read.
            if (curBrightnessValue == 0) {
                brightnessLevel = 0;
            } else if (curBrightnessValue > 0 && curBrightnessValue <= 51) {
                brightnessLevel = 20;
            } else if (curBrightnessValue > 51 && curBrightnessValue <= 102) {
                brightnessLevel = 40;
            } else if (curBrightnessValue > 102 && curBrightnessValue <= 153) {
                brightnessLevel = 60;
            } else if (curBrightnessValue > 153 && curBrightnessValue <= 204) {
                brightnessLevel = 80;
            } else if (curBrightnessValue > 204 && curBrightnessValue <= 255) {
                brightnessLevel = 100;
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out. The button opens location
     * settings only if GPS is still off at the moment it is tapped.
     */
    private void showGpsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = getResources().getString(R.string.please_enable_gps);

        builder.setMessage(message)
                .setTitle(R.string.gpsdisables)
                .setCancelable(false)
                .setPositiveButton(R.string.acceptdialog, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Called on every over-limit location, so skipping while the beep plays keeps it from
     * restarting with each 500 ms update.
     */
    private void playAlarm() {
        if (beepPlayer != null) {
            if (!beepPlayer.isPlaying()) {
                beepPlayer.start();
            }
        }
    }

    /**
     * Re-reads SPEED_UNIT on each onResume, so the label follows a unit changed on another screen.
     * appPref is fetched here if it was not set yet.
     */
    private void updateSpeedUnitLabel() {

        if (appPref == null) {
            appPref = AppPref.getInstance(this);
        }
        String speedUnits;
        if (appPref.getValue("SPEED_UNIT", "km/h").
                equalsIgnoreCase("km/h")) {
            speedUnits = "km/h";
        } else {
            speedUnits = "mi/h";
        }
        if (theme == 2 || theme == 3 || theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9 || theme == 10) {
            if (speedUnitText != null) {
                speedUnitText.setText(speedUnits);
            }
        }
    }

    /**
     * Sets the default trip name from the TRIP_NAME counter, creates the recorder and the location
     * manager that onResume starts platform GPS updates on. Example: counter 3 gives the my_trip
     * text followed by "3".
     */
    private void initTripViews() {
        tripNameEdit.setText(getString(R.string.my_trip).
                concat(String.valueOf(appPref.getValue("TRIP_NAME", 1))));
        // gpsUpdateListener is still unassigned at this point (it is set a few lines below). The
        // recorder starts without a listener and receives it when onResume calls setListener.
        tripRecorder = new SpeedTracker(gpsUpdateListener);

        String speedUnits;
        if (appPref.getValue("SPEED_UNIT", "km/h").
                equalsIgnoreCase("km/h")) {
            speedUnits = "km/h";
        } else {
            speedUnits = "mi/h";
        }

        if (theme == 2 || theme == 3 || theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9 || theme == 10) {
            speedUnitText.setText(speedUnits);
            Logger.log(logTag, "speedUnits >>> " + speedUnits);
        }

        // The lambda captures speedUnits as it reads now. Later unit changes reach onGpsUpdate
        // only through its own re-read of SPEED_UNIT.
        gpsUpdateListener = () -> onGpsUpdate(speedUnits);
        // check GPS service enabled?
        locationManager = (LocationManager) CarLauncherActivity.this.getSystemService(Context.LOCATION_SERVICE); //init location manager

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // show alert to enable GPS
            showGpsDialog();
        }
        // Status events go to this activity's onGpsStatusChanged. onPause removes the listener.
        locationManager.addGpsStatusListener(this);
    }

    /**
     * Called from onResume on every return, since onPause removes the updates.
     */
    private void requestGpsUpdates() {
        // if GPS provider exists and location permission is granted
        if (locationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0 &&
                ContextCompat.checkSelfPermission(CarLauncherActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Platform GPS updates every 500 ms, with no minimum distance, go to
            // onLocationChanged, which drives the speed gauges.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    500,
                    0,
                    this);
        }
    }

    /**
     * Fused updates every 500 ms at high accuracy feed the map marker. They start in onStart, or
     * once the location permission is granted, and stop in onDestroy.
     */
    private void initLocation() {
        // The geocoder serves the map's long-press, marker-drag and opening-place lookups.
        geocoder = new Geocoder(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @SuppressLint("MissingPermission")
    private void startFusedUpdates() {
        if (fusedLocationClient != null) {
            boolean fine = ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean coarse = ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (fine || coarse) {
                fusedLocationClient.requestLocationUpdates(locationRequest,
                        locationCallback, Looper.getMainLooper());
            }
        }
    }

    /**
     * Called only from onDestroy, so fused updates keep flowing while the activity is stopped.
     */
    private void stopFusedUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        if (map != null) {
            boolean fine = ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean coarse = ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (fine || coarse) {
                map.setMyLocationEnabled(true);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        boolean fine = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) return;

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                            float zoom = 20.0f;
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
                        }
                    }
                });
    }

    /**
     * On API 23 and later, stepping needs the write-settings permission. Without it the user is
     * sent to grant it, and the tap changes nothing else. Below API 23 the tap does nothing.
     */
    private void toggleBrightness() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Set the system brightness using the brightness variable value
            // Check android write permission
            if (android.provider.Settings.System.canWrite(this)) {
                adjustBrightnessStep();
            } else {
                // Ask the user to allow the app to modify system settings.
                requestWriteSettings();
            }
        }
    }

    /**
     * Below API 26 only the icons change, because setHotspotEnabled is called here only on API 26
     * and later. Turning the hotspot on grays Wi-Fi; turning it off restores the Wi-Fi color if
     * Wi-Fi is enabled.
     */
    private void toggleHotspot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check android write permission
            if (android.provider.Settings.System.canWrite(this)) {
                try {
                    if (isHotspotEnabled(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            setHotspotEnabled(false);
                        }
                        hotspotIcon.setImageResource(R.drawable.ic_hotspot_off);
                        hotspotIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray));
                        wifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray));
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        if (wifiManager != null && wifiManager.isWifiEnabled()) {
                            wifiIcon.setColorFilter(ContextCompat.getColor(this, selectedColor));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            setHotspotEnabled(true);
                        }
                        wifiIcon.setImageResource(R.drawable.ic_wifi_off);
                        wifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray));
                        hotspotIcon.setImageResource(R.drawable.ic_hotspot_on);
                        hotspotIcon.setColorFilter(ContextCompat.getColor(this, selectedColor));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Ask the user to allow the app to modify system settings.
                requestWriteSettings();
            }
        }
    }

    /**
     * Calls a hidden WifiManager method by reflection, with the method name read from the
     * is_wifi_enabled string resource. An absent manager or method, or any failure, gives false.
     */
    private boolean isHotspotEnabled(@NonNull Context context) {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        Method method = null;
        try {

            if (manager != null) {
                method = manager.getClass().getDeclaredMethod(getString(R.string.is_wifi_enabled));
                method.setAccessible(true);
            }
            return (boolean) method.invoke(manager);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return false;
    }

    /**
     * The dialog's button opens the write-settings screen for this package, with request code 12.
     */
    private void requestWriteSettings() {
        AppDialogs.showSystemSettingDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + CarLauncherActivity.this.getPackageName()));
                startActivityForResult(intent, 12);
            }
        });
    }

    /**
     * Drops the current theme's gauges to zero, the second half of the sweep that initGauges
     * starts. The pointer speedometer is reset in every theme, so every theme layout needs that
     * view.
     */
    private void resetGauges() {
        if (theme == 2) {
            speedProgressBar.setProgress(0);
        }
        if (theme == 4) {
            speedCircle.setValue(0);
        }
        if (theme == 10) {
            themeProgressBar.setProgress(0);
        }
        if (theme == 5 || theme == 3 || theme == 7) {
            raySpeedometer.speedTo(0);
        }
        if (theme == 9) {
            speedGauge.speedTo(0);
            totalKmGauge.speedTo(0);
        }
        speedometer.speedTo(0);
    }

    /**
     * Runs from saveDoneRunnable. The toast sits at the top, 200 px down, and the loading dialog
     * is dismissed at the same time.
     */
    private void showTripSavedToast() {
        if (loadingDialog != null) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.trip_data_saved),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 200);
            toast.show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Animates to the location at zoom 16 and rotates the map so the given bearing, in degrees,
     * points up.
     */
    private void moveCameraToBearing(double newBearing, Location newLocation) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()))
                .bearing((float) newBearing).zoom(16).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Sends a full press, ACTION_DOWN then ACTION_UP, as ordered broadcasts aimed at one
     * component. The component is the chosen player's package, with the title field (the JSON name
     * entry) as the class. With no player chosen, it opens MusicSettingActivity and clears
     * musicPlaying instead.
     */
    private void sendMediaKey(int keyCode) {
        loadMusicAppInfo();
        if (TextUtils.isEmpty(musicAppInfo.getPackageName()) || TextUtils.isEmpty(musicAppInfo.getTitle())) {
            startedMusicSettings = true;
            startActivity(new Intent(getBaseContext(), MusicSettingActivity.class));
            musicPlaying = false;
            return;
        }

        ComponentName componentName = new ComponentName(musicAppInfo.getPackageName(), musicAppInfo.getTitle());

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        intent.setComponent(componentName);

        CarLauncherActivity.this.sendOrderedBroadcast(intent, null);

        Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyUp.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        keyUp.setComponent(componentName);
        CarLauncherActivity.this.sendOrderedBroadcast(keyUp, null);
    }

    /**
     * Locations within 5 m of the last accepted one are dropped. With locations 3 m apart, the
     * second is skipped and the third, 6 m from the first, is accepted. The first accepted
     * location places the marker using its own bearing; later ones take the heading from the
     * previous accepted location.
     */
    private void updateLocation(Location newLocation) {
        LatLng newPosition = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
        // Ignore if we haven't moved.
        if (lastLocation != null && SphericalUtil.computeDistanceBetween(
                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                new LatLng(newLocation.getLatitude(), newLocation.getLongitude())) < 5) {
            return;
        }

        if (positionMarker == null) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(newPosition);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation));
            marker.rotation(0);
            positionMarker = map.addMarker(marker);
            moveCameraToBearing(newLocation.getBearing(), newLocation);
        } else {
            // Compute the heading from the last location as the new bearing
            positionMarker.setPosition(newPosition);
            // The marker stays unrotated; direction is shown by turning the camera instead.
            float bearing = 0;
            positionMarker.setRotation(bearing);
            moveCameraToBearing(SphericalUtil.computeHeading(
                    new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                    new LatLng(newLocation.getLatitude(), newLocation.getLongitude())), newLocation);
        }

        // Updated only for accepted locations, so slow drift adds up until it passes 5 m.
        lastLocation = newLocation;
    }

    /**
     * On API 26 and later, HotspotHelper switches the hotspot and is created on first use. Below
     * that, the flag is passed to setWifiEnabled.
     */
    private void setHotspotEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hotspotHelper == null) {
                hotspotHelper = new HotspotHelper(this);
            }
            if (enabled) {
                hotspotHelper.enable(new ResultCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                hotspotHelper.disable();
            }
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(enabled);
            }
        }
    }

    /**
     * Reverse-geocodes the pressed point to one address and drops a draggable marker titled with
     * its first line. No address means no marker, and an IOException is only printed. The lookup
     * runs on the main thread.
     */
    @Override
    public void onMapLongClick(LatLng point) {
        try {
            List<Address> addresses = geocoder.getFromLocation(
                    point.latitude,
                    point.longitude,
                    1
            );
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String title = address.getAddressLine(0);
                map.addMarker(new MarkerOptions().position(point).title(title).draggable(true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the map and wires the long-press and drag callbacks before asking for fine location.
     * The answer arrives in onRequestPermissionsResult.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.setOnMapLongClickListener(this);
        map.setOnMarkerDragListener(this);

        // request permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    locationPermissionRequest);
        }
        try {
            // A fixed place name is geocoded for the opening camera at zoom 16. With no result or
            // an IOException, the map keeps its default camera.
            String address = "london";
            List<Address> addresses = geocoder.getFromLocationName(address, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address addressResult = addresses.get(0);
                LatLng position = new LatLng(addressResult.getLatitude(), addressResult.getLongitude());

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean startedMusicSettings = false;

    @Override
    public void onMarkerDrag(@NonNull Marker marker) {

    }

    @Override
    public void onMarkerDragStart(@NonNull Marker marker) {

    }

    /**
     * Retitles the dragged marker with the first address line at its new position. No result
     * leaves the old title.
     */
    @Override
    public void onMarkerDragEnd(@NonNull Marker marker) {
        LatLng position = marker.getPosition();
        try {
            List<Address> addresses = geocoder.getFromLocation(position.latitude,
                    position.longitude,
                    1);
            if (addresses != null && !addresses.isEmpty()) {
                marker.setTitle(addresses.get(0).getAddressLine(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A long-press always opens MusicSettingActivity, even when a player is chosen. Returning true
     * consumes the press, so no click follows it.
     */
    private boolean onMusicLongClick(View view) {
        startedMusicSettings = true;
        startActivity(new Intent(this, MusicSettingActivity.class));
        return true;
    }

    /**
     * On Done with a blank name, the default trip name comes back, the cursor goes to its end, and
     * focus and keyboard are dropped. A non-blank name stays as typed. Returning false lets the
     * editor's default Done handling run too.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (tripNameEdit != null &&
                    Objects.requireNonNull(tripNameEdit.getText()).toString().trim().isEmpty()) {
                tripNameEdit.setText(getString(R.string.my_trip).
                        concat(String.valueOf(appPref.getValue("TRIP_NAME", 1))));
                tripNameEdit.setSelection(Objects.requireNonNull(tripNameEdit.getText()).toString().length());
                tripNameEdit.clearFocus();
                tripNameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(CarLauncherActivity.this);
            }
        }
        return false;
    }

    @Override
    protected Integer getLayoutResId() {
        return getThemeLayoutRes();
    }

    /**
     * Any value outside 1 to 10, or a failure reading the preference, falls back to the theme 1
     * layout.
     */
    private int getThemeLayoutRes() {
        try {
            switch (AppPref.getInstance(this).getValue("CURRENT_THEME", 1)) {
                case 1:
                    return R.layout.layout_theme_1;
                case 2:
                    return R.layout.layout_theme_2;
                case 3:
                    return R.layout.layout_theme_3;
                case 4:
                    return R.layout.layout_theme_4;
                case 5:
                    return R.layout.layout_theme_5;
                case 6:
                    return R.layout.layout_theme_6;
                case 7:
                    return R.layout.layout_theme_7;
                case 8:
                    return R.layout.layout_theme_8;
                case 9:
                    return R.layout.layout_theme_9;
                case 10:
                    return R.layout.layout_theme_10;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return R.layout.layout_theme_1;
    }

    /**
     * On API 30 and later the files entry is hidden. Themes 1, 2, 3, 6 and 10 hide the whole files
     * layout, and 1 and 2 also swap the right background image. Themes 4, 5, 7, 8 and 9 hide only
     * the button. bindViews must have run first.
     */
    private void adjustLayoutForVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                switch (AppPref.getInstance(this).getValue("CURRENT_THEME", 1)) {
                    case 1:
                    case 2:
                        filesLayout.setVisibility(View.GONE);
                        rightBg.setImageResource(R.drawable.img_right_bg_3);
                        break;
                    case 3:
                    case 6:
                    case 10:
                        filesLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        filesButton.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the music_player preference, a JSON object with name, pkg and app keys. When the
     * package differs from the last one seen, the new player is launched and musicPlaying is
     * flipped. An absent key throws JSONException, which is printed; fields set before that key
     * keep their new values.
     */
    private void loadMusicAppInfo() {
        AppPref appPref = AppPref.getInstance(getApplicationContext());
        String appObject = appPref.getValue("music_player", "");
        if (!TextUtils.isEmpty(appObject)) {
            try {
                JSONObject jsonObject = new JSONObject(appObject);
                musicAppInfo.setTitle(jsonObject.getString("name"));
                musicAppInfo.setPackageName(jsonObject.getString("pkg"));
                musicAppInfo.setName(jsonObject.getString("app"));

                if (lastMusicPackage != null && !lastMusicPackage.equalsIgnoreCase(musicAppInfo.getPackageName())) {
                    musicPlaying = !musicPlaying;
                    launchApp(musicAppInfo.getPackageName());
                }
                lastMusicPackage = musicAppInfo.getPackageName();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the chosen player's icon. A package that is not installed throws, and the icon keeps
     * its previous image.
     */
    private void loadMusicIcon() {
        if (!TextUtils.isEmpty(musicAppInfo.getPackageName())) {
            try {
                musicAppIcon.setImageDrawable(getPackageManager().getApplicationIcon(musicAppInfo.getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up every view any theme may hold. A view absent from the current theme's layout stays
     * null, which is why later code branches on theme or checks for null.
     */
    private void bindViews() {
        wifiIcon = findViewById(R.id.ivWifi);
        mobileDataIcon = findViewById(R.id.ivMobileData);
        bluetoothIcon = findViewById(R.id.ivBluetooth);
        hotspotIcon = findViewById(R.id.ivHotspot);
        brightnessIcon = findViewById(R.id.ivBrightness);
        volumeIcon = findViewById(R.id.ivVolume);
        playIcon = findViewById(R.id.ivPlay);
        nextIcon = findViewById(R.id.ivNext);
        previousIcon = findViewById(R.id.ivPrevious);
        compassBg = findViewById(R.id.ivCompassBg);

        appsButton = findViewById(R.id.ivApps);
        filesButton = findViewById(R.id.ivFiles);
        cameraButton = findViewById(R.id.ivCamera);
        settingButton = findViewById(R.id.ivSetting);

        dateText = findViewById(R.id.tvDate);
        timeText = findViewById(R.id.tvTime);
        startTripButton = findViewById(R.id.ivStartTrip);
        mapText = findViewById(R.id.tvMap);
        mapCard = findViewById(R.id.cvMap);
        musicAppIcon = findViewById(R.id.ivMusicApp);

        speedometer = findViewById(R.id.pointer_speed_meter);
        raySpeedometer = findViewById(R.id.raySpeedometer);
        timerLabelText = findViewById(R.id.tvTimerText);
        menuButton = findViewById(R.id.ivMenu);
        tripLayout = findViewById(R.id.clTrip);
        editButton = findViewById(R.id.ivEdit);
        backButton = findViewById(R.id.ivBack);
        // This lookup inside tripLayout is replaced two lines below, so tripBackground ends up as
        // clTripBackground from the whole layout.
        tripBackground = tripLayout.findViewById(R.id.clDashBoard);
        closeLayout = findViewById(R.id.clClose);
        tripBackground = findViewById(R.id.clTripBackground);
        noTripText = findViewById(R.id.tvNoTrip);
        tripNameText = findViewById(R.id.tvTripName);
        tripDateText = findViewById(R.id.tvTripDate);
        speedLimitText = findViewById(R.id.tvSpeedLimitValue);
        avgSpeedText = findViewById(R.id.tvAvgSpeedValue);
        maxSpeedText = findViewById(R.id.tvMaxSpeedValue);
        distanceText = findViewById(R.id.tvDistanceValue);
        endTimeText = findViewById(R.id.tvEndTimeValue);
        tripDurationText = findViewById(R.id.tvTripDurationValue);
        startTimeText = findViewById(R.id.tvStartTimeValue);
        startTripText = findViewById(R.id.tvStartTrip);
        speedText = findViewById(R.id.tvSpeed);
        speedUnitText = findViewById(R.id.tvSpeedUnit);
        speedProgressBar = findViewById(R.id.progressBar);
        tripNameEdit = findViewById(R.id.edtTripName);
        totalDurationText = findViewById(R.id.tvTotalDuration);
        timerText = findViewById(R.id.tvTimer);

        speedCircle = findViewById(R.id.circleView);

        appIcon1 = findViewById(R.id.ivApp1);
        appIcon2 = findViewById(R.id.ivApp2);
        appIcon3 = findViewById(R.id.ivApp3);
        appIcon4 = findViewById(R.id.ivApp4);

        addAppButton = findViewById(R.id.ivAddApp);
        speedGauge = findViewById(R.id.imageLinearGaugeSpeed);
        totalKmGauge = findViewById(R.id.imageLinearGaugeTotalKm);
        themeProgressBar = findViewById(R.id.pbTheme10);
        filesLayout = findViewById(R.id.clFiles);
        rightBg = findViewById(R.id.ivRightBg);

        // startClock must run before schedule because it creates clockTask. The first tick comes
        // after 1 s and then every second until onDestroy cancels the timer.
        timer = new Timer();
        startClock();
        timer.schedule(clockTask, 1000, 1000);
    }

    /**
     * All taps route to onClick, which dispatches on view id. These calls are unchecked, so every
     * theme layout must contain each of these views.
     */
    private void setClickListeners() {
        wifiIcon.setOnClickListener(this);
        mobileDataIcon.setOnClickListener(this);
        bluetoothIcon.setOnClickListener(this);
        hotspotIcon.setOnClickListener(this);
        brightnessIcon.setOnClickListener(this);
        volumeIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        previousIcon.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        filesButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        mapCard.setOnClickListener(this);
        mapText.setOnClickListener(this);
        startTripButton.setOnClickListener(this);
        musicAppIcon.setOnClickListener(this);
        editButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        musicAppIcon.setOnLongClickListener(view -> onMusicLongClick(view));
        menuButton.setOnClickListener(this);
        startTripText.setOnClickListener(this);
        appIcon1.setOnClickListener(this);
        appIcon2.setOnClickListener(this);
        appIcon3.setOnClickListener(this);
        appIcon4.setOnClickListener(this);
        addAppButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        tripBackground.setOnClickListener(this);
    }

    /**
     * On the first run, while DEFAULT_APP is false, four default apps named by string resources
     * are inserted and the flag is set. The stored selection is then reloaded into shortcutApps,
     * with each entry marked type 1.
     */
    private void loadShortcuts() {
        if (shortcutApps != null) {
            shortcutApps.clear();
        }

        database = CarLauncherDatabase.getInstance(this);
        // read shortcut apps
        if (appPref != null && !appPref.getValue("DEFAULT_APP", false)) {

            SelectedApp app = new SelectedApp();
            app.setSelected(true);
            app.setAppPackage(getString(R.string.google_app));
            app.setAppName(AppUtils.getAppLabel(getString(R.string.google_app), this));
            database.getCarLauncherDao().insertSelectedApp(app);

            app = new SelectedApp();
            app.setSelected(true);
            app.setAppPackage(getString(R.string.chrome_app));
            app.setAppName(AppUtils.getAppLabel(getString(R.string.chrome_app), this));
            database.getCarLauncherDao().insertSelectedApp(app);

            app = new SelectedApp();
            app.setSelected(true);
            app.setAppPackage(getString(R.string.map_app));
            app.setAppName(AppUtils.getAppLabel(getString(R.string.map_app), this));
            database.getCarLauncherDao().insertSelectedApp(app);

            app = new SelectedApp();
            app.setSelected(true);
            app.setAppPackage(getString(R.string.vending_app));
            app.setAppName(AppUtils.getAppLabel(getString(R.string.vending_app), this));
            database.getCarLauncherDao().insertSelectedApp(app);

            appPref.setValue("DEFAULT_APP", true);
        }
        ArrayList<SelectedApp> savedApps = (ArrayList<SelectedApp>) database.getCarLauncherDao().getAllSelectedApps();
        for (SelectedApp selectedApp : savedApps) {
            selectedApp.setType(1);
        }
        shortcutApps.addAll(savedApps);

        if (appPref != null) {
            theme = appPref.getValue("CURRENT_THEME", 1);
        }

        // Icons are filled for up to four apps, and unused slots are hidden. Zero apps, or more
        // than four, match no filling case, so all four slots stay visible with the images they
        // already held.
        if (appIcon1 != null) {
            appIcon1.setVisibility(View.VISIBLE);
            appIcon2.setVisibility(View.VISIBLE);
            appIcon3.setVisibility(View.VISIBLE);
            appIcon4.setVisibility(View.VISIBLE);
            switch (shortcutApps.size()) {
                case 0:
                    break;
                case 1:
                    appIcon1.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(0).getAppPackage(), this));
                    appIcon2.setVisibility(View.GONE);
                    appIcon3.setVisibility(View.GONE);
                    appIcon4.setVisibility(View.GONE);
                    break;
                case 2:
                    appIcon1.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(0).getAppPackage(), this));
                    appIcon2.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(1).getAppPackage(), this));
                    appIcon3.setVisibility(View.GONE);
                    appIcon4.setVisibility(View.GONE);
                    break;
                case 3:
                    appIcon1.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(0).getAppPackage(), this));
                    appIcon2.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(1).getAppPackage(), this));
                    appIcon3.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(2).getAppPackage(), this));
                    appIcon4.setVisibility(View.GONE);
                    break;
                case 4:
                    appIcon1.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(0).getAppPackage(), this));
                    appIcon2.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(1).getAppPackage(), this));
                    appIcon3.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(2).getAppPackage(), this));
                    appIcon4.setImageDrawable(AppUtils.getAppIcon(shortcutApps.get(3).getAppPackage(), this));
                    break;
            }
        }
    }

    /**
     * Builds a spinner and a loading text in code inside a dialog that cannot be cancelled. Its
     * only dismissal is in showTripSavedToast.
     */
    public void showLoadingDialog() {
        final LinearLayout linLayout = new LinearLayout(this);
        // Default orientation for Linear Layout is Horizontal. For Vertical orientation, mention it.
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setPadding(10, 40, 10, 40);
        linLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParamsCenter = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsCenter.gravity = Gravity.CENTER;
        linLayout.setLayoutParams(layoutParamsCenter);


        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 10, 0);
        progressBar.setLayoutParams(layoutParamsCenter);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER;
        final TextView progressText = new TextView(this);
        progressText.setText(getString(R.string.loading_data));
        progressText.setTextColor(Color.parseColor("#000000"));
        progressText.setTextSize(15f);
        progressText.setLayoutParams(textViewParams);

        linLayout.addView(progressBar);
        linLayout.addView(progressText);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(linLayout);
        loadingDialog = builder.create();
        loadingDialog.show();

        // Width and height are set to wrap content on a copy of the current window attributes, so
        // the other attributes keep their values.
        if (loadingDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            loadingDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Creates a new player for each start and sets skipMusicUpdate, so the play icon holds still
     * while the sound plays; completion clears it so music polling resumes, and releases the
     * player. A failed create is caught, and the flag stays set.
     */
    private void playStartSound() {
        skipMusicUpdate = true;
        try {
            MediaPlayer mp = MediaPlayer.create(CarLauncherActivity.this, R.raw.sms_engine);
            mp.start();
            mp.setOnCompletionListener(player -> onBeepFinished(player));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBeepFinished(MediaPlayer player) {
        skipMusicUpdate = false;
        player.release();
    }

    /**
     * A package with no launcher intent gives a toast. Otherwise the launcher category and
     * NEW_TASK are added before starting it.
     */
    private void launchApp(String pkg) {
        final PackageManager packageManager = getPackageManager();
        final Intent intent = packageManager.getLaunchIntentForPackage(pkg);
        if (intent == null) {
            showLongToast(getString(R.string.app_not_found), true);
            return;
        }

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }

    }

    /**
     * Puts the cursor at the end of the field and focuses it; onClick hides the keyboard right
     * after.
     */
    private void focusTripName() {

        if (tripNameEdit != null) {
            tripNameEdit.setSelection(Objects.requireNonNull(tripNameEdit.getText()).toString().length());
            tripNameEdit.requestFocus();
            tripNameEdit.setCursorVisible(false);
            tripNameEdit.requestFocusFromTouch();
        }
    }

    /**
     * Same steps as launchApp, but through the given context; the shortcut icons pass this
     * activity.
     */
    private void launchAppFrom(String pkg, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = packageManager.getLaunchIntentForPackage(pkg);
        if (intent == null) {
            showLongToast(getString(R.string.app_not_found), true);
            return;
        }

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
    }

    /**
     * Showing the panel reloads the latest trip each time, so a trip saved while the panel was
     * hidden appears.
     */
    private void toggleTripPanel() {
        if (tripLayout != null) {

            if (menuVisible) {
                menuVisible = false;
                tripLayout.setVisibility(View.GONE);
            } else {
                menuVisible = true;
                tripLayout.setVisibility(View.VISIBLE);
                loadTripDetails();
            }
        }
    }

    /**
     * With no saved trips, only the empty-state text shows. Otherwise the highest trip id is passed
     * to getTripById to pick the trip shown.
     */
    private void loadTripDetails() {
        // The last trip id is used as the id to fetch, and 0 or less means no trips. A null trip,
        // or a layout without tvTripName, leaves the panel unchanged.
        int count = database.getCarLauncherDao().getLastTripId();
        if (count > 0) {
            Trip trip = database.getCarLauncherDao().getTripById(count);
            if (trip != null && tripNameText != null) {
                noTripText.setVisibility(View.GONE);
                tripNameText.setText(trip.getTripName());
                tripDateText.setText(AppUtils.formatDate(trip.getStatTimeDate()));
                speedLimitText.setText(trip.getSpeedLimit());
                avgSpeedText.setText(trip.getAverageSpeed());
                maxSpeedText.setText(trip.getMaxSpeed());
                distanceText.setText(trip.getDistance());
                endTimeText.setText(AppUtils.formatTime(trip.getEndTime()));
                startTimeText.setText(AppUtils.formatTime(trip.getStatTimeDate()));
                tripDurationText.setText(AppUtils.formatDuration(trip));
            }
        } else {
            noTripText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts or stops a trip; a blank name only shows a toast. In this class the recorder's paused
     * flag is set true when a trip starts and false when it stops, so isPaused false leads into
     * the start branch.
     */
    private void toggleTrip() {
        if (tripNameEdit != null &&
                !tripNameEdit.getText().toString().trim().isEmpty()) {

            if (!tripRecorder.isPaused()) {
                // START_SOUND defaults to on, and the engine sound plays only when a new trip
                // starts.
                if (appPref.getValue("START_SOUND", true)) {
                    if (!tripRunning) {
                        playStartSound();
                    }
                }
                if (!tripRunning) {
                    initGauges();
                }
                tripRunning = true;
                tripRecorder.setPaused(true);
                tripRecorder.setRunning(true);

                if (tripRecorder.isPaused()) {
                    startTripButton.setImageResource(R.drawable.stop);
                    startTripText.setText(getString(R.string.stop));
                    Intent intent = new Intent(getBaseContext(), GpsServices.class);
                    startService(intent);
                    // The start time is also saved under the start_time preference key.
                    appPref.setValue(getString(R.string.start_time), System.currentTimeMillis());
                    tripStartTime = System.currentTimeMillis();
                    // Themes 4 to 10 have the trip timer. It shows the start_time_value text, and
                    // clockRunnable takes over at once.
                    if ((theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9 || theme == 10)) {
                        timerText.setText(getString(R.string.start_time_value));
                        timerHandler.postDelayed(clockRunnable, 0);
                    }
                }
            } else {
                // The toast and dialog dismissal are posted 3 s ahead, before the dialog is shown.
                // Both run on the main thread, so loadingDialog is set by the time
                // saveDoneRunnable runs.
                dialogHandler = new Handler();
                dialogHandler.postDelayed(saveDoneRunnable, 3000);
                showLoadingDialog();

                if ((theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9 || theme == 10)) {
                    timerText.setText(getString(R.string.start_time_value));
                    timerHandler.removeCallbacks(clockRunnable);
                }
                startTripButton.setImageResource(R.drawable.start);
                startTripText.setText(getString(R.string.start));
                tripRecorder.setPaused(false);
                tripEndTime = System.currentTimeMillis();
                // saveTrip must run before the counter advances and the name is reset below,
                // because it reads the trip name from the field.
                saveTrip();
                tripRunning = false;
                // Advances the counter so the next default name is one higher. After saving the
                // trip named with 3, the field shows the same prefix with 4.
                appPref.setValue("TRIP_NAME", appPref.getValue("TRIP_NAME", 1) + 1);
                tripNameEdit.setText(getString(R.string.my_trip).
                        concat(String.valueOf(appPref.getValue("TRIP_NAME", 1))));
                stopService(new Intent(getBaseContext(), GpsServices.class));
            }
        } else {
            showLongToast(getString(R.string.plase_enter_trip_name), true);
        }
    }

    /**
     * Builds and inserts a Trip from the strings last formatted by onGpsUpdate. Once the trip is
     * inserted those strings are cleared, so the next trip does not inherit them. When no update
     * arrived, the missing strings default to the double_zero text plus the speed unit, or plus
     * "m" for the distance.
     */
    private void saveTrip() {
        // Resetting the recorder first does not touch the stored values, which come from the
        // strings formatted earlier, not from the recorder.
        if (tripRecorder != null) {
            tripRecorder.reset();
        }

        Trip trip = new Trip();
        trip.setTripName(Objects.requireNonNull(tripNameEdit.getText()).toString());
        String speedUnits;
        if (appPref.getValue("SPEED_UNIT", getString(R.string.km_h)).
                equalsIgnoreCase(getString(R.string.km_h))) {
            speedUnits = getString(R.string.km_h);
        } else {
            speedUnits = getString(R.string.mi_h);

        }

        if (avgSpeed == null) {
            avgSpeed = getString(R.string.double_zero).concat(" ").concat(speedUnits);
        }

        if (maxSpeed == null) {
            maxSpeed = getString(R.string.double_zero).concat(" ").concat(speedUnits);
        }

        if (totalDistanceText == null) {
            totalDistanceText = getString(R.string.double_zero).concat(" m");
        }
        trip.setAverageSpeed(avgSpeed);

        //max speed
        trip.setMaxSpeed(maxSpeed);
        //speed limit
        trip.setSpeedLimit(String.valueOf(appPref.getValue("SPEED_LIMIT", 60)).
                concat(" ").concat(speedUnits));
        //distance traveled
        trip.setDistance(totalDistanceText);
        //date time
        trip.setStatTimeDate(tripStartTime);
        Logger.log(logTag, "Start Time ::: " + tripStartTime);
        trip.setEndTime(tripEndTime);
        Logger.log(logTag, "End Time ::: " + tripEndTime);
        database.getCarLauncherDao().insertTrip(trip);
        maxSpeed = null;
        avgSpeed = null;
        totalDistanceText = null;
    }

    /**
     * Forces manual brightness mode so the written level takes effect, then steps 20 percent and
     * writes percent × 255 / 100. From 60 the level becomes 80 and 204 is written. From 100 it
     * wraps to 0 and then 20, which writes 51.
     */
    private void adjustBrightnessStep() {
        android.provider.Settings.System.putInt(
                getContentResolver(),
                /*Screen Brightness Mode :
                 * value = 1 ; Auto Brightness ON
                 * value = 0 ; Auto Brightness OFF*/
                getString(R.string.screen_brightness_mode),
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Step the level by 20 percent, wrapping back after 100
        if (brightnessLevel == 100)
            brightnessLevel = 0; //reset to min brightness
        // A level above 100 before this step, kept from an unbucketed reading, stays above 100 and
        // writes nothing.
        brightnessLevel += 20;
        // Brightness value varies from 0 to 255
        if (brightnessLevel <= 20)
            android.provider.Settings.System.putInt(
                    getContentResolver(),
                    getString(R.string.screen_brightness),
                    20 * 255 / 100);
        else if (brightnessLevel > 40) {
            if (brightnessLevel > 60) {
                if (brightnessLevel > 80) {
                    if (brightnessLevel <= 100)
                        android.provider.Settings.System.putInt(
                                getContentResolver(),
                                getString(R.string.screen_brightness),
                                100 * 255 / 100);
                } else
                    android.provider.Settings.System.putInt(
                            getContentResolver(),
                            getString(R.string.screen_brightness),
                            80 * 255 / 100);
            } else
                android.provider.Settings.System.putInt(
                        getContentResolver(),
                        getString(R.string.screen_brightness),
                        60 * 255 / 100);
        } else
            android.provider.Settings.System.putInt(
                    getContentResolver(),
                    getString(R.string.screen_brightness),
                    40 * 255 / 100);
    }

    /**
     * Reloads theme, then swings its gauges to fixed high values: speedometer 220, ray 160, linear
     * 180, progress 75. resetGauges runs 2 s later, which gives a sweep at setup and at each trip
     * start.
     */
    private void initGauges() {
        theme = appPref.getValue("CURRENT_THEME", 1);
        speedometer.speedTo(220);
        if (theme == 2) {
            speedProgressBar.setProgress(75);
        }
        if (theme == 4) {
            speedCircle.setValue(75);
        }
        if (theme == 10) {
            themeProgressBar.setProgress(75);
        }
        if (theme == 5 || theme == 3 || theme == 7) {
            raySpeedometer.speedTo(160);
        }
        if (theme == 9) {
            speedGauge.speedTo(180);
            totalKmGauge.speedTo(180);
        }


        new Handler().postDelayed(() -> resetGauges(), 2000);
    }

    /**
     * Only builds clockTask; bindViews schedules it. Each tick posts to uiHandler because the
     * Timer thread must not touch views.
     */
    private void startClock() {
        try {
            clockTask = new TimerTask() {

                @Override
                public void run() {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            Calendar currentTime = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                            dateText.setText(df.format(currentTime.getTime()));
                            int hours = currentTime.get(Calendar.HOUR_OF_DAY);

                            // Twelve-hour display without a leading zero: 13:07 shows "1:07 PM",
                            // 12:30 stays "12:30 PM", and 00:05 shows "0:05 AM".
                            if (hours > 12) {
                                hours = hours - 12;
                            }
                            int minutes = currentTime.get(Calendar.MINUTE);
                            int AM_PM = currentTime.get(Calendar.AM_PM);
                            String time = " ";

                            // Only the minutes are zero-padded, so 9:05 shows as "9:05".
                            if (minutes < 10) {
                                time = hours + (":0") + minutes;
                            } else {
                                time = hours + (":") + minutes;
                            }

                            if (AM_PM == Calendar.AM) {
                                timeText.setText(time.concat(" AM"));
                            } else {
                                timeText.setText(time.concat(" PM"));
                            }
                        }
                    });
                }
            };
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns no callback to the base class.
     */
    @Override
    protected Refreshable getConsentCallback() {
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * An open trip panel is closed first. Otherwise the default back runs, the recorder is marked
     * as not in progress, and the GPS service is stopped.
     */
    @Override
    public void onBackPressed() {
        if (tripLayout.getVisibility() == View.VISIBLE) {
            menuVisible = false;
            tripLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            if (tripRecorder != null) {
                tripRecorder.setPaused(false);
                Intent intent = new Intent(getBaseContext(), GpsServices.class);
                stopService(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Every id here except mapFragment is wired in setClickListeners.
        switch (v.getId()) {
            case R.id.clClose:
                //close trip menu panel
                menuVisible = false;
                tripLayout.setVisibility(View.GONE);
                break;
            case R.id.ivWifi:
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // From Android 10 apps cannot switch Wi-Fi themselves, so the dialog leads to the
                // system Wi-Fi panel. Below that the state is flipped directly, and the icon
                // follows through wifiStateReceiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppDialogs.showWifiSettingDialog(this, getString(R.string.wifi_setting),
                            getString(R.string.from_wifi_settings),
                            R.drawable.ic_wifi_on, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                                    startActivityForResult(panelIntent, 1);
                                }
                            });
                    return;
                }
                if (wifiManager != null) {
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    } else {
                        wifiManager.setWifiEnabled(false);
                    }
                }
                break;
            case R.id.ivBluetooth:
                toggleBluetooth();
                break;
            case R.id.mapFragment:
            case R.id.cvMap:
            case R.id.tvMap:
                startActivity(new Intent(this, MapActivity.class));
                break;
            case R.id.clTripBackground:
                startActivity(new Intent(this, TripActivity.class));
                break;
            case R.id.ivBrightness:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    toggleBrightness();
                }
                break;
            case R.id.ivMobileData:
                try {
                    // A null state counts as off, so the tap asks to enable.
                    if (Boolean.TRUE.equals(isMobileDataOn())) {
                        setMobileDataEnabled(false);
                    } else {
                        setMobileDataEnabled(true);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
                break;
            case R.id.ivHotspot:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    toggleHotspot();
                }
                break;
            case R.id.ivVolume:
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                if (audioManager != null) {
                    // Ring volume cycles: at maximum it drops to 0, otherwise it rises one step,
                    // with the system volume UI shown. With a maximum of 7, taps starting from 5
                    // go to 6, then 7, then 0.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)) {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_SHOW_UI);
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                }

                break;
            case R.id.ivPlay:
                // musicPlaying flips before the key goes out; musicRunnable resets it from the
                // real playback state within 500 ms.
                musicPlaying = !musicPlaying;
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.ivNext:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.ivPrevious:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.ivApps:
                openAllApps();
                break;
            case R.id.ivStartTrip:
            case R.id.tvStartTrip:
                toggleTrip();
                break;
            case R.id.ivSetting:
                openSettings();
                break;
            case R.id.ivCamera:
                openCamera();
                break;
            case R.id.ivFiles:
                openFiles();
                break;
            case R.id.ivMusicApp:
                // With no player chosen, the tap opens the picker; otherwise it opens the player
                // app itself.
                if (TextUtils.isEmpty(musicAppInfo.getPackageName()) || TextUtils.isEmpty(musicAppInfo.getTitle())) {
                    startedMusicSettings = true;
                    startActivity(new Intent(this, MusicSettingActivity.class));
                } else {
                    launchApp(musicAppInfo.getPackageName());
                }

                break;
            case R.id.ivMenu:
                toggleTripPanel();
                break;
            case R.id.ivEdit:
                focusTripName();
                AppUtils.hideKeyboard(this);
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivApp1:
                // Each slot checks the list size first, so tapping a slot with no saved app does
                // nothing.
                if (!shortcutApps.isEmpty()) {
                    launchAppFrom(shortcutApps.get(0).getAppPackage(), this);
                }
                break;
            case R.id.ivApp2:
                if (shortcutApps.size() >= 2) {
                    launchAppFrom(shortcutApps.get(1).getAppPackage(), this);
                }
                break;
            case R.id.ivApp3:
                if (shortcutApps.size() >= 3) {

                    launchAppFrom(shortcutApps.get(2).getAppPackage(), this);
                }
                break;
            case R.id.ivApp4:
                if (shortcutApps.size() >= 4) {

                    launchAppFrom(shortcutApps.get(3).getAppPackage(), this);
                }
                break;
            case R.id.ivAddApp:
                // Same activity as the apps button, but with the select string as app_type instead
                // of "open".
                Intent intent = new Intent(CarLauncherActivity.this, AllAppsActivity.class);
                intent.putExtra(getString(R.string.app_type), getString(R.string.select));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these run before
        // super.onCreate and setUp. The screen is also kept on, full screen, with navigation
        // hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // savedState is taken only on the first call. An exception from setup is thrown on,
        // rather than leaving the screen partly set up.
        if (savedState == null) {
            this.savedState = savedInstanceState;
        }
        try {
            super.onCreate(savedState);
            setUp();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The clock timer, the alarm player, receivers, repeating callbacks, the GPS service and fused
     * updates are torn down here. One exception stops the remaining steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (beepPlayer != null) {
                beepPlayer.release();
            }

            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
            }
            if (hotspotReceiver != null) {
                unregisterReceiver(hotspotReceiver);
            }
            if (mobileDataHandler != null) {
                mobileDataHandler.removeCallbacks(mobileDataRunnable);
            }
            if (musicHandler != null) {
                musicHandler.removeCallbacks(musicRunnable);
            }
            if (dialogHandler != null) {
                dialogHandler.removeCallbacks(saveDoneRunnable);
            }
            if (tripRecorder != null) {
                // Clearing the paused flag marks the shared recorder, which outlives this
                // instance, as not in progress.
                tripRecorder.setPaused(false);
            }

            Intent intent = new Intent(getBaseContext(), GpsServices.class);
            stopService(intent);
            stopFusedUpdates();

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    /**
     * Converts the location's speed from m/s to km/h, so 25 m/s gives 90. During a trip it drives
     * the current theme's gauges. Progress views get half the speed, so 90 km/h gives 45, and they
     * hold still from 302 km/h up, where the value would pass 150.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location.hasSpeed()) {

            float speed = (float) (location.getSpeed() * 3.6);
            if (tripRunning) {
                if (theme == 2) {
                    int progress = (int) (speed / 2);
                    if (progress <= 150) {
                        speedProgressBar.setProgress(progress);
                    }
                }
                if (theme == 4) {
                    int progress = (int) (speed / 2);
                    if (progress <= 150) {
                        speedCircle.setValue(progress);
                    }
                }
                if (theme == 10) {
                    int progress = (int) (speed / 2);
                    if (progress <= 150) {
                        themeProgressBar.setProgress(progress);
                    }
                }

                if (theme == 5 || theme == 3 || theme == 7) {
                    raySpeedometer.speedTo(speed);
                }
                if (theme == 9) {
                    speedGauge.speedTo(speed);
                    totalKmGauge.speedTo(speed);
                }
                speedometer.speedTo(speed);

                // Alarm when the speed, in the SPEED_UNIT unit (mi/h is km/h times 0.62), reaches
                // SPEED_LIMIT (default 60) and SPEED_ALARM_SOUND is on.
                float limitSpeed = appPref.getValue("SPEED_UNIT", "km/h").equalsIgnoreCase("km/h") ? speed : speed * 0.62f;
                // Example in mi/h: 90 km/h counts as 55.8, which is below the default limit of 60,
                // so no beep.
                if (limitSpeed >= appPref.getValue("SPEED_LIMIT", 60)) {
                    if (appPref.getValue("SPEED_ALARM_SOUND", false)) {
                        playAlarm();
                    }
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the fine-location request from onMapReady is handled. On grant, the location layer,
        // fused updates and a camera jump to the last known position all start.
        if (requestCode == locationPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation();
                startFusedUpdates();
                fetchLastLocation();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops platform GPS and status updates, saves the shared recorder as JSON under the data
        // key, and stops the compass sensor. All of it sits inside the locationManager check, so
        // nothing is saved if locationManager was never created.
        super.onPause();
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeGpsStatusListener(this);
                appPref.setValue("data", new Gson().toJson(tripRecorder));
                mSensorManager.unregisterListener(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        // Registers again what onPause and onStop dropped, and reloads state that other screens
        // may change: theme, colors, shortcuts, music player and units. The recorder gets its
        // listener here, and a recorder is created if none exists.
        super.onResume();
        registerWifiReceiver();
        if (appPref != null) {
            theme = appPref.getValue("CURRENT_THEME", 1);
        }
        refreshIconColors();
        if (mSensorManager != null) {
            // The orientation sensor, at game rate, feeds onSensorChanged, which turns the compass
            // image.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
        if (locationManager != null) {
            requestGpsUpdates();
        }

        if (tripRecorder == null) {
            tripRecorder = new SpeedTracker(gpsUpdateListener);
        } else {
            tripRecorder.setListener(gpsUpdateListener);
        }
        loadShortcuts();
        loadMusicAppInfo();
        loadMusicIcon();
        refreshStatusIcons();
        updateSpeedUnitLabel();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth in degrees, and the compass turns the
        // opposite way by that amount. At azimuth 90 it animates from the previous angle to -90
        // over 210 ms, and fillAfter keeps it there.
        float degree = Math.round(event.values[0]);
        RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(210);
        ra.setFillAfter(true);
        compassBg.startAnimation(ra);
        currentDegree = -degree;
    }

    @Override
    protected void onStart() {
        // Starts fused updates on each start while fine location is held. When the permission is
        // granted later, onRequestPermissionsResult starts them instead.
        super.onStart();
        int fine = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (fine == PackageManager.PERMISSION_GRANTED) {
            startFusedUpdates();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets onStop finish.
        super.onStop();
        try {

            if (wifiStateReceiver != null) {
                unregisterReceiver(wifiStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
