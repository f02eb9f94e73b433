/*
 * Turns successive Location updates into trip figures. GpsServices passes each update to
 * onLocationUpdate, which moves the distance, speed and maximum on and then notifies the listener
 * on the main thread; screens read the getters. Updates count only after setRunning(true), and
 * reset returns the tracker to the stopped, empty state. After a Gson round trip, setListener
 * restores the listener and the next update supplies the previous location.
 */
package com.sm.drivesafe.model;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.common.module.storage.AppPref;
import com.sm.drivesafe.R;

/**
 * Records a trip from GPS fixes: current and maximum speed in km/h and the distance in metres.
 * Fixes count only while running; reset ends the trip. The dashboard stores this object as JSON
 * with Gson, so the listener and the last fix are transient and not part of the stored state.
 */
public class SpeedTracker {

    /**
     * Told on the main thread after each recorded fix.
     */
    public interface Listener {
        void onGpsServiceUpdate();
    }

    private transient Listener listener;
    private transient Location lastLocation;

    private double speed;
    private double maxSpeed;
    private double distance;
    /**
     * Wall-clock time of the last recorded fix in milliseconds: the fix's own time, or the time it
     * arrived when it carries none. The average runs up to this time.
     */
    private long lastFixTime;
    private boolean paused;
    private boolean running;

    public SpeedTracker(Listener listener) {
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes one GPS fix. While running it moves the distance on by the way from the previous fix,
     * sets the speed (the fix's own speed, or else distance over the time between the two fixes)
     * and the maximum, then tells the listener.
     */
    public void onLocationUpdate(Location location) {
        // Updates that arrive while stopped are dropped entirely: they add no distance and do not
        // become the previous location.
        if (location == null || !running) {
            return;
        }
        // A time of 0 or less means the location carries no time, so the time it arrived is used
        // instead.
        long fixTime = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        // The first update of a trip adds no distance. Its speed is the reported one converted to
        // km/h (for example, 10 m/s gives 36), or else 0.
        if (lastLocation == null) {
            speed = location.hasSpeed() ? location.getSpeed() * 3.6 : 0;
        } else {
            double step = lastLocation.distanceTo(location);
            distance += step;
            if (location.hasSpeed()) {
                speed = location.getSpeed() * 3.6;
            } else {
                // Monotonic fix times when both fixes have them, else the wall-clock times.
                long lastNanos = lastLocation.getElapsedRealtimeNanos();
                long nanos = location.getElapsedRealtimeNanos();
                // Example: 100 m with monotonic times of 2e9 and 7e9 ns gives 5 s, so 100 / 5 *
                // 3.6 = 72 km/h. When the later monotonic time is not greater, the wall-clock gap
                // is used instead, and a gap of 0 or less leaves the speed at 0.
                double seconds = lastNanos > 0 && nanos > lastNanos
                        ? (nanos - lastNanos) / 1e9
                        : (fixTime - lastFixTime) / 1000.0;
                // metres per second times 3.6 gives km/h
                speed = seconds > 0 ? step / seconds * 3.6 : 0;
            }
        }
        if (speed > maxSpeed) {
            maxSpeed = speed;
        }
        lastLocation = location;
        lastFixTime = fixTime;
        notifyListener();
    }

    private void notifyListener() {
        // Read once into a local so that a listener swapped from another thread cannot change
        // between the null check and the call.
        final Listener current = listener;
        if (current == null) {
            return;
        }
        // The listener is called directly when already on the main thread and posted to it
        // otherwise, so it always runs on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            current.onGpsServiceUpdate();
        } else {
            new Handler(Looper.getMainLooper()).post(current::onGpsServiceUpdate);
        }
    }

    /**
     * Current speed in km/h.
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * Highest speed of the trip in km/h.
     */
    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Distance of the trip in metres.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Distance over the time from the trip start stored under R.string.start_time (wall-clock
     * milliseconds) to the last fix, in km/h. Example: 500 m in 30 s gives 60. 0 before any fix
     * or when no time has passed.
     */
    public double getAverageSpeed(Context context) {
        long startTime = AppPref.getInstance(context).getValue(context.getString(R.string.start_time), 0L);
        // Example: 1,200 m with a start of 10,000 ms and a last update at 130,000 ms gives 1200 /
        // 120000 * 3600 = 36 km/h.
        long elapsed = lastFixTime - startTime;
        // A start of 0 (nothing stored), no update yet, or a last update no later than the start
        // all return 0, which avoids dividing by zero or returning a negative speed.
        if (startTime <= 0 || lastFixTime <= 0 || elapsed <= 0) {
            return 0;
        }
        // metres per millisecond times 3600 gives km/h
        return distance / elapsed * 3600;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Ends the trip: clears the readings and stops running. The paused flag and listener stay.
     */
    public void reset() {
        speed = 0;
        maxSpeed = 0;
        distance = 0;
        // Clearing this makes getAverageSpeed return 0 until the next update arrives.
        lastFixTime = 0;
        lastLocation = null;
        running = false;
    }
}
