/*
 * Drives the dashboard activity with shadows standing in for the phone. By default mobile data is
 * on and fine location is granted. Preferences set before start pick the theme and colours, and
 * broadcasts, sensor events and location fixes are sent afterwards. The start helper builds the
 * screen into the fields screen and dash, which every other helper reads, so it must run first.
 * After each click or broadcast the main looper is idled, so posted work has run before the
 * checks.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.module.storage.AppPref;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sm.drivesafe.DeviceShadows;
import com.sm.drivesafe.R;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.SelectedApp;
import com.sm.drivesafe.database.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The dashboard, CarLauncherActivity: everything on it but trip recording. */
@RunWith(RobolectricTestRunner.class)
public class CarLauncherActivityTest {

    /**
     * Every theme's layout must contain each of these ids with a click listener set; a missing
     * view makes the theme test fail on a null.
     */
    private static final int[] CLICKABLE = {R.id.ivWifi, R.id.ivMobileData, R.id.ivBluetooth, R.id.ivHotspot,
            R.id.ivBrightness, R.id.ivVolume, R.id.ivPlay, R.id.ivNext, R.id.ivPrevious, R.id.ivApps, R.id.ivFiles,
            R.id.ivCamera, R.id.ivSetting, R.id.cvMap, R.id.tvMap, R.id.ivStartTrip, R.id.ivMusicApp, R.id.ivEdit,
            R.id.ivBack, R.id.ivMenu, R.id.tvStartTrip, R.id.ivApp1, R.id.ivApp2, R.id.ivApp3, R.id.ivApp4,
            R.id.ivAddApp, R.id.clClose, R.id.clTripBackground};
    /**
     * The order sets the order of icons in the string icons returns: Wi-Fi, Bluetooth, mobile
     * data, hotspot.
     */
    private static final int[] STATUS = {R.id.ivWifi, R.id.ivBluetooth, R.id.ivMobileData, R.id.ivHotspot};
    /**
     * The hotspot state action as a raw string; the broadcasts below carry its state under the
     * extra key wifi_state.
     */
    private static final String AP_STATE = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values written through this before start are what the activity reads while it builds.
     */
    private final AppPref pref = AppPref.getInstance(app);
    /**
     * Set by start, and null until a test calls it.
     */
    private ActivityController<CarLauncherActivity> screen;
    private CarLauncherActivity dash;

    @Before
    public void phoneWithMobileDataOnAndLocationGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers tm as the manager for the default data subscription. A lookup by that id then
        // returns the same shadow whose data flag is set next.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setDataEnabled(true);
    }

    private void start() {
        // setup takes the screen through create, start, resume and visible with a plain launch
        // intent.
        screen = Robolectric.buildActivity(CarLauncherActivity.class, new Intent(app, CarLauncherActivity.class)).setup();
        dash = screen.get();
        idle(0);
    }

    /**
     * idleFor also advances the simulated clock, so delayed posts and polled checks falling due
     * within ms run; 0 runs only what is already due.
     */
    private void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private <T extends View> T v(int id) { return dash.findViewById(id); }

    private String text(int id) { return this.<TextView>v(id).getText().toString(); }

    private void click(int id) {
        v(id).performClick();
        idle(0);
    }

    /**
     * Pops the oldest started intent not yet read, so successive calls check launches in order;
     * null when nothing was started.
     */
    private Intent next() { return shadowOf(dash).getNextStartedActivity(); }

    private Intent opened(Class<?> screen) {
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Resource names of the icons the views show. */
    private String icons(int... ids) {
        // getCreatedFromResId gives the resource each drawable was loaded from, and its entry name
        // is the file name without extension, such as ic_wifi_on; names are joined by single
        // spaces.
        StringBuilder names = new StringBuilder();
        for (int id : ids) {
            int res = shadowOf(this.<ImageView>v(id).getDrawable()).getCreatedFromResId();
            names.append(names.length() > 0 ? " " : "").append(app.getResources().getResourceEntryName(res));
        }
        return names.toString();
    }

    /**
     * The view's colour filter must be a PorterDuffColorFilter; its colour is the tint the
     * activity applied.
     */
    private int tint(int id) { return ((PorterDuffColorFilter) this.<ImageView>v(id).getColorFilter()).getColor(); }

    private int color(int res) { return ContextCompat.getColor(app, res); }

    /**
     * -1 comes back when no brightness value has been written.
     */
    private int brightness() { return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1); }

    private void send(String action, String extra, int value) {
        // Sent through the application, so only receivers registered for this action see it.
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idle(0);
    }

    private void allowInLatestDialog() {
        // tvAllow is the confirm button in the app's own prompt; the newest dialog is the one the
        // last click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow).performClick();
        idle(0);
    }

    @Test
    public void themeChoosesLayoutFontAndColours() {
        // Indexed by theme number 1 to 10, with index 0 unused. bg is the expected root
        // background, which for themes 4 and 5 is a top colour rather than a background colour.
        int[] bg = {0, R.color.bg_color_theme1, R.color.bg_color_theme2, R.color.bg_color_theme3, R.color.top_color_theme4,
                R.color.top_color_theme5, R.color.bg_color_theme6, R.color.bg_color_theme7, R.color.bg_color_theme8,
                R.color.bg_color_theme9, R.color.bg_color_theme10};
        String[] font = {null, "Poppins", "Rajdhani", "Poppins", "Poppins", "JosefinSans", "JosefinSans", "JosefinSans",
                "Rajdhani", "Poppins", "JosefinSans"};
        // A view found only in that theme's layout proves the right layout was inflated; 0 means
        // no such view is checked.
        int[] own = {0, R.id.ivRightBg, R.id.progressBar, R.id.raySpeedometer, R.id.circleView, R.id.raySpeedometer,
                0, R.id.raySpeedometer, 0, R.id.imageLinearGaugeSpeed, R.id.pbTheme10};
        // Distinct colours show which tint went where: the icon colour must end up on ivApps and
        // the selected colour on ivBrightness.
        pref.setValue("SELECTED_ICON_COLOR", R.color.bg_color_theme7);
        pref.setValue("SELECTED_COLOR", R.color.bg_color_theme9);
        for (int theme = 1; theme <= 11; theme++) {
            pref.setValue("CURRENT_THEME", theme);
            start();
            // Theme 11 is out of range and is checked against theme 1's entries, so the activity
            // must fall back to theme 1's layout.
            int t = theme > 10 ? 1 : theme;
            String at = "theme " + theme;
            View root = ((ViewGroup) dash.findViewById(android.R.id.content)).getChildAt(0);
            // The content frame's first child is the inflated layout root, whose background must
            // be a plain colour drawable.
            assertEquals(at, color(bg[t]), ((ColorDrawable) root.getBackground()).getColor());
            if (own[t] != 0) assertNotNull(at, v(own[t]));
            for (int id : CLICKABLE) assertTrue(at + " " + app.getResources().getResourceEntryName(id), v(id).hasOnClickListeners());
            // The typeface shadow reports the font file the typeface was made from, such as
            // Poppins-SemiBold.ttf for theme 1.
            String family = shadowOf(this.<TextView>v(R.id.tvTime).getTypeface()).getFontDescription().getFamilyName();
            View tripBg = v(R.id.clTripBackground);
            if (theme > 10) { // out of range: theme 1's layout, keeping its own font and background
                assertEquals(at, "sans-serif", family);
                assertNull(at, tripBg.getBackground());
                continue;
            }
            assertEquals(at, font[t] + "-SemiBold.ttf", family);
            assertEquals(at, color(bg[t]), ((ColorDrawable) tripBg.getBackground()).getColor());
            assertEquals(at, color(R.color.bg_color_theme7), tint(R.id.ivApps));
            assertEquals(at, color(R.color.bg_color_theme9), tint(R.id.ivBrightness));
            // Themes in this set hold the files entry in a panel clFiles, the rest as the icon
            // ivFiles; whichever it is must be hidden.
            boolean panel = t == 1 || t == 2 || t == 3 || t == 6 || t == 10; // API 30+: no files entry
            assertEquals(at, View.GONE, v(panel ? R.id.clFiles : R.id.ivFiles).getVisibility());
        }
    }

    @Test
    public void clockShowsDateAndTwelveHourTimeEverySecond() throws Exception {
        start();
        for (int round = 0; round < 2; round++) {
            this.<TextView>v(R.id.tvTime).setText("");
            Calendar before = Calendar.getInstance();
            // Waits up to five seconds, in 100 ms steps, for the cleared text to be written again;
            // each idle delivers a tick's posted update to the view.
            for (int wait = 0; wait < 50 && text(R.id.tvTime).isEmpty(); wait++) { // it ticks on a Timer thread
                Thread.sleep(100);
                idle(0);
            }
            Calendar after = Calendar.getInstance();
            String time = text(R.id.tvTime);
            // Either reading is accepted, since the minute may turn between the two calendar
            // reads.
            assertTrue(time, time.equals(clock(before)) || time.equals(clock(after)));
            // The date uses the later reading and shows day, month and four-digit year separated
            // by hyphens.
            assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(after.getTime()), text(R.id.tvDate));
        }
        // After destroy the timer must be cancelled: the text is cleared again and 1.5 s, longer
        // than one tick, must pass with no new value.
        screen.pause().stop().destroy();
        Thread.sleep(100); // a tick under way at the destroy
        idle(0);
        this.<TextView>v(R.id.tvTime).setText("");
        Thread.sleep(1500);
        idle(0);
        assertEquals("the clock stops with the screen", "", text(R.id.tvTime));
    }

    private static String clock(Calendar c) {
        int h = c.get(Calendar.HOUR_OF_DAY);
        // Hours above 12 drop by 12 and others stay, so 13:05 gives 1:05 PM, 12:30 gives 12:30 PM
        // and 00:07 gives 0:07 AM; minutes are zero-padded, hours are not.
        return String.format(Locale.US, "%d:%02d %s", h > 12 ? h - 12 : h, c.get(Calendar.MINUTE), h < 12 ? "AM" : "PM");
    }

    @Test
    public void tripPanelShowsLatestTripOrNoneAndHides() {
        start();
        // clTrip is the panel ivMenu opens; with no trip stored it shows tvNoTrip.
        View panel = v(R.id.clTrip);
        click(R.id.ivMenu);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, v(R.id.tvNoTrip).getVisibility());
        click(R.id.clClose);
        assertEquals(View.GONE, panel.getVisibility());

        for (String name : new String[]{"To work", "Back home"}) {
            Trip trip = new Trip();
            trip.setTripName(name);
            trip.setSpeedLimit("60 km/h");
            trip.setAverageSpeed("42 km/h");
            trip.setMaxSpeed("75 km/h");
            trip.setDistance("12.5 km");
            // Trips go straight into the dao after the first open, and the second open shows them,
            // so the panel reloads each time it opens.
            CarLauncherDatabase.getInstance(app).getCarLauncherDao().insertTrip(trip);
        }
        click(R.id.ivMenu);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, v(R.id.tvNoTrip).getVisibility());
        // Back home was inserted last, so the panel shows the newest trip, with each value as
        // stored.
        assertEquals("Back home 60 km/h 42 km/h 75 km/h 12.5 km", text(R.id.tvTripName) + " " + text(R.id.tvSpeedLimitValue)
                + " " + text(R.id.tvAvgSpeedValue) + " " + text(R.id.tvMaxSpeedValue) + " " + text(R.id.tvDistanceValue));
        // Back closes an open panel instead of leaving the screen.
        dash.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(dash.isFinishing());
        click(R.id.ivMenu); // one tap opens it again
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.ivBack);
        // The first ivBack tap only hides the reopened panel; the second, with nothing open,
        // finishes the activity.
        click(R.id.ivBack);
        assertTrue(dash.isFinishing());
    }

    @Test
    public void statusIconsFollowSystemStateAndBroadcasts() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both radios were switched on before this start, so the first icons come from querying
        // the system, not from broadcasts.
        start();
        assertEquals("ic_wifi_on ic_bluetooth_on ic_mobiledata_on ic_hotspot_off", icons(STATUS));
        // On states are tinted main_bg_color and off states gray.
        assertEquals(color(R.color.main_bg_color), tint(R.id.ivWifi));
        assertEquals(color(R.color.gray), tint(R.id.ivHotspot));

        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // 13 switches the hotspot icon on, and 11, sent later, switches it off again.
        send(AP_STATE, "wifi_state", 13);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
        // A full second of clock lets the periodic check see the changed data flag.
        idle(1000); // mobile data is polled
        assertEquals("ic_wifi_off ic_bluetooth_off ic_mobiledata_off ic_hotspot_on", icons(STATUS));
        assertEquals(color(R.color.gray), tint(R.id.ivWifi));
        assertEquals(color(R.color.main_bg_color), tint(R.id.ivHotspot));

        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        send(AP_STATE, "wifi_state", 11);
        // Mobile data is not rechecked here; its flag is still off.
        assertEquals("ic_wifi_on ic_bluetooth_on ic_hotspot_off", icons(R.id.ivWifi, R.id.ivBluetooth, R.id.ivHotspot));
    }

    @Test
    public void statusTogglesChangeTheSystemOrAskFirst() {
        // 130 is written before start, so the brightness taps step from a known level.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 130);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        // One below the ring stream's maximum, so the first volume tap reaches the top and the
        // second wraps.
        audio.setStreamVolume(AudioManager.STREAM_RING, max - 1, 0);
        start();

        click(R.id.ivWifi); // API 29+: the Wi-Fi panel, after a prompt
        allowInLatestDialog();
        // After the prompt is allowed, the Wi-Fi panel is started for a result with the panel
        // action.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(dash).getNextStartedActivityForResult().intent.getAction());
        click(R.id.ivMobileData);
        allowInLatestDialog();
        // After its prompt, mobile data opens the system's data usage screen by explicit
        // component.
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"),
                next().getComponent());
        click(R.id.ivBluetooth);
        // Bluetooth has no prompt: each tap flips the adapter directly.
        assertFalse(bluetooth.isEnabled());
        click(R.id.ivBluetooth);
        assertTrue(bluetooth.isEnabled());
        click(R.id.ivHotspot);
        // Turning the hotspot on creates hotspotHelper and shows Wi-Fi as off beside it.
        assertNotNull(dash.hotspotHelper);
        assertEquals("ic_wifi_off ic_hotspot_on", icons(R.id.ivWifi, R.id.ivHotspot));

        List<Integer> written = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            click(R.id.ivBrightness);
            written.add(brightness());
        }
        // Brightness runs from 0 to 255, so the written 204, 255 and 51 are 80%, 100% and 20% of
        // full, wrapping from the top back to the lowest step.
        assertEquals(Arrays.asList(204, 255, 51), written); // 130 is in the 60 band: 80, 100, round to 20
        // Each write also sets the brightness mode to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        click(R.id.ivVolume);
        // Volume steps from max-1 to max, then wraps from max to 0.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));
        click(R.id.ivVolume);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Without the write-settings grant, brightness asks for it first.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(R.id.ivBrightness);
        // Without the grant nothing is written, so the value stays at 51 from the last tap.
        assertEquals(51, brightness());
        allowInLatestDialog();
        Intent grant = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        // The request carries this app as a package: URI, so the settings screen opens on the
        // app's own entry.
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
    }

    @Test
    public void shortcutAppsDefaultToFourAndLaunch() {
        // The four default shortcut packages, in slot order.
        String[] defaults = {"com.google.android.googlequicksearchbox", "com.android.chrome",
                "com.google.android.apps.maps", "com.android.vending"};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Only the first three get a launcher activity, so the fourth is stored but cannot be
        // launched.
        for (int i = 0; i < 3; i++) { // no Play Store on this device
            ComponentName main = new ComponentName(defaults[i], defaults[i] + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        start();
        List<String> stored = new ArrayList<>();
        for (SelectedApp a : CarLauncherDatabase.getInstance(app).getCarLauncherDao().getAllSelectedApps()) {
            stored.add(a.getAppPackage());
        }
        // All four are stored in order at first start, whether or not each can be launched, and
        // DEFAULT_APP records that the defaults were written.
        assertEquals(Arrays.asList(defaults), stored);
        assertTrue(pref.getValue("DEFAULT_APP", false));

        int[] slots = {R.id.ivApp1, R.id.ivApp2, R.id.ivApp3};
        for (int i = 0; i < 3; i++) {
            click(slots[i]);
            assertEquals(defaults[i], next().getComponent().getPackageName());
        }
        click(R.id.ivApp4);
        // With no launcher activity nothing starts, and a toast says so.
        assertNull(next());
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
        click(R.id.ivAddApp);
        // The add slot opens the chooser in select mode; the extra key is app_type.
        assertEquals("select", opened(AllAppsActivity.class).getStringExtra("app_type"));
    }

    @Test
    public void musicKeysGoToChosenAppOrToMusicSettings() {
        start();
        click(R.id.ivPlay);
        // With no player chosen, both play and a long press on the music icon open the music
        // setting screen instead of sending a key.
        opened(MusicSettingActivity.class);
        v(R.id.ivMusicApp).performLongClick();
        opened(MusicSettingActivity.class);

        // The stored player is JSON naming a receiver class, its package and a label; keys are
        // sent to that receiver by explicit component.
        pref.setValue("music_player", "{\"name\":\"com.tune.MediaReceiver\",\"pkg\":\"com.tune\",\"app\":\"Tune\"}");
        click(R.id.ivNext);
        click(R.id.ivPrevious);
        click(R.id.ivPlay);
        assertNull(next());
        List<Integer> keys = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (!Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) continue;
            assertEquals(new ComponentName("com.tune", "com.tune.MediaReceiver"), sent.getComponent());
            keys.add(sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class).getKeyCode());
        }
        // Each tap sends two media-button broadcasts with the same key code, in tap order: next,
        // previous, then play-pause.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        // The play icon follows the audio manager's music-active flag by polling; 600 ms of clock
        // lets a check run.
        idle(600);
        assertEquals("ic_pause", icons(R.id.ivPlay));
        shadowOf(audio).setIsMusicActive(false);
        idle(600);
        assertEquals("ic_play", icons(R.id.ivPlay));

        // Starting and stopping a trip must not stop the play icon's updates: afterwards
        // music-active still turns it to pause.
        pref.setValue("START_SOUND", false); // a trip started and stopped without the start sound
        click(R.id.ivStartTrip);
        click(R.id.ivStartTrip);
        shadowOf(audio).setIsMusicActive(true);
        idle(600);
        assertEquals("ic_pause", icons(R.id.ivPlay));
    }

    @Test
    public void compassTurnsAgainstTheHeading() {
        // The first value of this orientation sensor is the heading in degrees; adding it lets the
        // dashboard find a sensor to listen to.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(orientation);
        start();
        for (float heading : new float[]{90f, 45.2f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{heading, 0f, 0f}).build());
        }
        // The compass image's current animation is a rotation, whose start and end angles are
        // private and so are read by reflection.
        Object turn = v(R.id.ivCompassBg).getAnimation();
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mFromDegrees"), 0f);
        // The rotation runs from the last heading to the new one, both negated so the dial turns
        // against the heading; 45.2 arrives in whole degrees as -45.
        assertEquals(-45f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0f);
    }

    @Test
    public void mapAsksForLocationFollowsOnceGrantedAndTakesNoAnswerFromTheGeocoder() {
        DeviceShadows.OfflineGeocoder.named = null; // a geocoder with no backend answers null
        DeviceShadows.OfflineGeocoder.answer = null;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        GoogleMap map = map();
        // Starting without the permission makes the dashboard request fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(dash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        map.longClick(new LatLng(51.5, -0.13));
        // Before the grant, a long press adds no marker.
        assertEquals(0, map.getMarkers().size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand, as the grant dialog would deliver it, after the shadow
        // grant so that later permission checks pass.
        dash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        drive(shadowOf((LocationManager) dash.getSystemService(Context.LOCATION_SERVICE)), 51.5, -0.12, 30f);
        // The first fix after the grant adds the car marker, so location updates begin in the
        // grant callback.
        assertEquals("updates start on the grant", 1, map.getMarkers().size());

        DeviceShadows.OfflineGeocoder.answer = Collections.singletonList(address("10 Downing Street"));
        map.longClick(new LatLng(51.5034, -0.1276));
        // Index 0 is the car marker, so the pressed pin is index 1.
        Marker pin = map.getMarkers().get(1);
        DeviceShadows.OfflineGeocoder.answer = null;
        map.dragMarker(pin, new LatLng(51.504, -0.126));
        // A null answer on drag leaves the title the pin got when it was placed.
        assertEquals("10 Downing Street", pin.getTitle());
        // The geocoder settings are static and would carry into later tests without this reset.
        DeviceShadows.OfflineGeocoder.reset();
    }

    private GoogleMap map() {
        // A one-slot array lets the lambda hand the map out; the idle that follows runs the async
        // callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dash.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(m -> map[0] = m);
        idle(0);
        return map[0];
    }

    @Test
    public void mapFollowsFixesAndMarksPressedAddresses() {
        start();
        GoogleMap[] map = {map()};
        ShadowLocationManager gps = shadowOf((LocationManager) dash.getSystemService(Context.LOCATION_SERVICE));

        drive(gps, 51.5, -0.12, 30f);
        Marker car = map[0].getMarkers().get(0);
        // The first fix centres the camera on it at zoom 16 and takes the fix's own bearing.
        assertEquals("51.50000 -0.12000 zoom 16 bearing 30", camera(map[0]));
        drive(gps, 51.50001, -0.12, 0f); // about 1 m: ignored
        assertEquals(51.5, car.getPosition().latitude, 0);
        drive(gps, 51.5, -0.118, 0f); // about 140 m east
        assertEquals(-0.118, car.getPosition().longitude, 0);
        // The camera bearing is now 90, the direction of the eastward move, not the fix's bearing
        // of 0.
        assertEquals("51.50000 -0.11800 zoom 16 bearing 90", camera(map[0]));
        // Fixes move the single car marker instead of adding new markers.
        assertEquals(1, map[0].getMarkers().size());

        DeviceShadows.OfflineGeocoder.answer = Collections.emptyList();
        map[0].longClick(new LatLng(51.5, -0.13)); // no address there
        // An empty answer adds no pin.
        assertEquals(1, map[0].getMarkers().size());
        DeviceShadows.OfflineGeocoder.answer = Collections.singletonList(address("10 Downing Street"));
        map[0].longClick(new LatLng(51.5034, -0.1276));
        Marker pin = map[0].getMarkers().get(1);
        assertEquals("10 Downing Street", pin.getTitle());
        DeviceShadows.OfflineGeocoder.answer = Collections.singletonList(address("Whitehall"));
        // Dragging a pin looks up its new place and retitles it.
        map[0].dragMarker(pin, new LatLng(51.504, -0.126));
        assertEquals("Whitehall", pin.getTitle());
    }

    /** One fix a second: the fused client asks for them no faster than every 500 ms. */
    private void drive(ShadowLocationManager gps, double lat, double lng, float bearing) {
        // The second passes before the fix, so the previous fix's interval has run out.
        idle(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setBearing(bearing);
        // A fix counts as complete only with both wall time and elapsed realtime set.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        // The idle delivers the fix to the dashboard's listener before the caller checks.
        idle(0);
    }

    private static Address address(String line) {
        Address a = new Address(Locale.UK);
        a.setAddressLine(0, line);
        return a;
    }

    private static String camera(GoogleMap map) {
        CameraPosition c = map.getCameraPosition();
        // Five decimals for position and whole numbers for zoom and bearing keep small float noise
        // out of the comparisons.
        return String.format(Locale.US, "%.5f %.5f zoom %.0f bearing %.0f", c.target.latitude, c.target.longitude, c.zoom, c.bearing);
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        start();
        click(R.id.ivApps);
        // ivApps opens the chooser in open mode.
        assertEquals("open", opened(AllAppsActivity.class).getStringExtra("app_type"));
        click(R.id.ivFiles);
        opened(FileManagerActivity.class);
        click(R.id.ivCamera);
        // The camera button sends the image-capture action rather than naming a screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().getAction());
        click(R.id.ivSetting);
        // Settings is told to use landscape through a string extra.
        assertEquals("SCREEN_ORIENTATION_LANDSCAPE", opened(SettingActivity.class).getStringExtra("SCREEN_ORIENTATION"));
        click(R.id.cvMap);
        opened(MapActivity.class);
        click(R.id.tvMap);
        // Both the map card and its label open the full map.
        opened(MapActivity.class);
    }
}
