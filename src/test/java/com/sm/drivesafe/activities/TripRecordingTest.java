/*
 * Tests trip recording on the dashboard, CarLauncherActivity. The start button asks for
 * GpsServices, which the test then creates itself from the recorded intent. Fixes fed through the
 * shadow LocationManager drive the speed text, the gauges, the limit alarm and the Trip saved on
 * stop. ShadowMediaPlayer gives every sound a 60 s length and records each player created, so
 * sounds can be found by raw resource id. idleFor moves the looper clock so that gauge sweeps and
 * delayed dismissals run. The last test drives SpeedTracker alone, without the activity.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.common.module.storage.AppPref;
import com.github.anastr.speedviewlib.Gauge;
import com.sm.drivesafe.R;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.model.SpeedTracker;
import com.sm.drivesafe.service.GpsServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Trip recording on the dashboard, from the start button through GPS fixes to the saved trip. */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPref pref = AppPref.getInstance(app);
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<CarLauncherActivity> screen;
    private CarLauncherActivity dash;
    private long start;

    @Before
    public void setUp() {
        // Fine location is granted so that the start flow gets past its permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Every media source reports a 60,000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Each MediaPlayer the app creates is kept, so player() can find it by the raw resource it
        // was made from.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void open(int theme) {
        // The theme is stored before the build, since the dashboard reads it while being created.
        pref.setValue("CURRENT_THEME", theme);
        screen = Robolectric.buildActivity(CarLauncherActivity.class).setup();
        dash = screen.get();
        idle(2100); // the opening gauge sweep returns to 0
    }

    private void idle(long ms) {
        // idleFor advances the main looper's clock and runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void clickStart() {
        dash.findViewById(R.id.ivStartTrip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a trip and runs the GPS service as Android would once started. */
    private void startTrip() {
        clickStart();
        // Robolectric only records the service start, so the service is created here from the same
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GpsServices.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GpsServices.class, started).create();
        // The start flow stores its start time under the start_time string key; fix() times every
        // fix from it.
        start = pref.getValue(app.getString(R.string.start_time), 0L);
    }

    /** A GPS fix `metres` north of (0,0), `sec` seconds after the trip start; speed in m/s or null. */
    private void fix(double metres, int sec, Float speed) {
        // The simulated fix goes to the listeners registered with LocationManager; the idle then
        // runs the UI updates it posts.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(at(metres, start + sec * 1000L, speed));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location at(double metres, long time, Float speed) {
        float[] d = new float[1];
        // d[0] is the length in metres of 0.001 degrees of latitude north of (0,0); the latitude
        // below scales it, so 500 m gives about 0.0045 degrees.
        Location.distanceBetween(0, 0, 0.001, 0, d);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(metres * 0.001 / d[0]);
        l.setAccuracy(5);
        l.setTime(time);
        // The monotonic clock is set from the same milliseconds, so both clocks give the same
        // interval between fixes.
        l.setElapsedRealtimeNanos(time * 1_000_000L);
        // Speed is set only when given; without it Location.hasSpeed() is false and the speed
        // comes from distance over time, as the 60 km/h check shows.
        if (speed != null) l.setSpeed(speed);
        return l;
    }

    private String text(int id) {
        return ((TextView) dash.findViewById(id)).getText().toString();
    }

    private float gauge(int id) {
        return ((Gauge) dash.findViewById(id)).getSpeed();
    }

    private MediaPlayer player(int rawId) {
        for (MediaPlayer p : players) {
            // The first player made from that raw resource is returned, or null if none was
            // created.
            if (shadowOf(p).getSourceResId() == rawId) return p;
        }
        return null;
    }

    @Test
    public void tripIsRecordedFromGpsFixesAndSaved() {
        // The trip-name counter gives the default name "My Trip 3"; each saved trip raises it by
        // one.
        pref.setValue("TRIP_NAME", 3);
        open(9);
        EditText name = dash.findViewById(R.id.edtTripName);
        assertEquals("My Trip 3", name.getText().toString());

        // A blank name only raises a toast and starts no service.
        name.setText("  ");
        clickStart();
        assertEquals("Please enter a trip name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        name.setText("My Trip 3");
        startTrip();
        MediaPlayer engine = player(R.raw.sms_engine);
        assertNotNull("no start sound", engine);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(engine).getState());
        // On start both gauges jump to these values and sweep back to 0 within the 2.1 s idle.
        assertEquals(220f, gauge(R.id.pointer_speed_meter), 0);
        assertEquals(180f, gauge(R.id.imageLinearGaugeSpeed), 0);
        assertEquals("Stop", text(R.id.tvStartTrip));
        assertTrue(start > 0);
        idle(2100);
        assertEquals(0f, gauge(R.id.pointer_speed_meter), 0);

        // 500 m in 30 s is 60 km/h; then 25 m/s (90 km/h) reported by the fix itself
        fix(0, 0, null);
        fix(500, 30, null);
        assertEquals("60", text(R.id.tvSpeed));
        assertEquals("km/h", text(R.id.tvSpeedUnit));
        // After 500 m in 30 s this view shows "500.0 m".
        assertEquals("500.0 m", text(R.id.tvTotalDuration));
        fix(500, 60, 25f);
        assertEquals("90", text(R.id.tvSpeed));
        // 25 m/s × 3.6 = 90 km/h, reported by the fix rather than derived from distance.
        assertEquals(90f, gauge(R.id.pointer_speed_meter), 0.01);
        assertEquals(90f, gauge(R.id.imageLinearGaugeSpeed), 0.01);

        clickStart();
        // The second tap stops the trip: it shows the saving dialog, stops the service and writes
        // the trip.
        AlertDialog saving = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        assertEquals(GpsServices.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        List<Trip> trips = CarLauncherDatabase.getInstance(app).getCarLauncherDao().getAllTrips();
        assertEquals(1, trips.size());
        Trip t = trips.get(0);
        assertEquals("My Trip 3", t.getTripName());
        // 500 m over the 60 s from the first fix to the last is 30 km/h on average; the maximum is
        // the 90 km/h fix, and the limit is the default 60 km/h.
        assertEquals("30 km/h", t.getAverageSpeed());
        assertEquals("90 km/h", t.getMaxSpeed());
        assertEquals("60 km/h", t.getSpeedLimit());
        assertEquals("500.0 m", t.getDistance());
        assertTrue(Math.abs(t.getStatTimeDate() - start) < 1000);
        assertTrue(t.getEndTime() >= t.getStatTimeDate());
        assertEquals(4, pref.getValue("TRIP_NAME", 1));
        assertEquals("My Trip 4", name.getText().toString());
        assertEquals("Start", text(R.id.tvStartTrip));

        // The saving dialog is dismissed within 3 s, followed by the "Trip saved" toast.
        idle(3000);
        assertFalse(saving.isShowing());
        assertEquals("Trip saved", ShadowToast.getTextOfLatestToast());

        clickStart(); // a trip stopped before any fix saves zeros, not the last trip's figures
        clickStart();
        t = CarLauncherDatabase.getInstance(app).getCarLauncherDao().getAllTrips().get(0);
        assertEquals("00 km/h 00 km/h 00 m", t.getAverageSpeed() + " " + t.getMaxSpeed() + " " + t.getDistance());
    }

    @Test
    public void alarmSoundsAtOrOverTheLimitOnlyWhenOn() {
        // The limit is 72 km/h and the alarm starts off.
        pref.setValue("SPEED_LIMIT", 72);
        pref.setValue("SPEED_ALARM_SOUND", false);
        open(2);
        startTrip();
        MediaPlayer beep = player(R.raw.bip);
        assertNotNull(beep);
        screen.pause().resume(); // back from another screen mid-trip
        idle(2100);

        fix(0, 0, 25f); // 90 km/h, alarm off
        assertEquals(90f, gauge(R.id.pointer_speed_meter), 0.01);
        assertFalse(beep.isPlaying());
        // The alarm preference is read again on each fix, so turning it on mid-trip applies to the
        // very next fix.
        pref.setValue("SPEED_ALARM_SOUND", true);
        fix(0, 30, 19f); // 68.4 km/h, below
        assertFalse(beep.isPlaying());
        fix(0, 60, 20f); // 72 km/h, at the limit
        // 20 m/s is exactly 72 km/h, so being at the limit is enough to sound the beep.
        assertTrue(beep.isPlaying());
    }

    @Test
    public void milesPerHourShowsSavesAndLimitsKmhTimes062() {
        // Speeds shown in mi/h are km/h × 0.62, and the limit of 50 is compared in mi/h.
        pref.setValue("SPEED_UNIT", "mi/h");
        pref.setValue("SPEED_LIMIT", 50);
        pref.setValue("SPEED_ALARM_SOUND", true);
        open(3);
        startTrip();
        idle(2100);
        fix(0, 0, 15f); // 54 km/h is 33.5 mi/h, under the limit
        assertFalse(player(R.raw.bip).isPlaying());
        fix(500, 30, 25f); // 90 km/h; 500 m in 30 s is 60 km/h on average
        // 90 × 0.62 = 55.8, shown rounded as "56" and at or over the 50 limit, so the beep plays.
        assertEquals("56", text(R.id.tvSpeed));
        assertEquals("mi/h", text(R.id.tvSpeedUnit));
        assertTrue(player(R.raw.bip).isPlaying());
        clickStart();
        Trip t = CarLauncherDatabase.getInstance(app).getCarLauncherDao().getAllTrips().get(0);
        // Average 60 × 0.62 = 37.2 gives "37", and the maximum 90 × 0.62 = 55.8 gives "56".
        assertEquals("37 mi/h 56 mi/h", t.getAverageSpeed() + " " + t.getMaxSpeed());
    }

    @Test
    public void recorderCountsFixesOnlyWhileRunningAndResetStartsAfresh() {
        // A tracker that has not been set running ignores fixes, so the 500 m below adds no
        // distance.
        SpeedTracker rec = new SpeedTracker(null);
        rec.onLocationUpdate(at(0, 1_000, null));
        rec.onLocationUpdate(at(500, 31_000, null));
        assertEquals(0, rec.getDistance(), 0);

        rec.setRunning(true);
        Location a = at(0, 1_000, null), b = at(500, 31_000, null);
        a.setElapsedRealtimeNanos(0); // no monotonic time: the fix times give the 30 s
        b.setElapsedRealtimeNanos(0);
        rec.onLocationUpdate(a);
        rec.onLocationUpdate(b);
        // 500 m over 30 s is 16.67 m/s, × 3.6 = 60 km/h.
        assertEquals(60, rec.getSpeed(), 0.5);
        assertEquals(500, rec.getDistance(), 1);

        rec.reset();
        // reset() sets speed, maximum and distance back to zero and stops the tracker.
        assertEquals(0, rec.getMaxSpeed() + rec.getDistance() + rec.getSpeed(), 0);
        rec.onLocationUpdate(at(500, 61_000, null)); // fix after reset: ignored (stopped)
        rec.setRunning(true);
        rec.onLocationUpdate(at(2000, 91_000, null)); // first fix of a new trip: no jump counted
        assertEquals(0, rec.getDistance(), 0);
    }
}
