/*
 * Checks the trip queries against the Robolectric-run database opened from the app's context. With
 * no trips the last id is 0; then two inserted trips are read back by id, every stored column is
 * compared, and an id past the last gives null.
 */
package com.sm.drivesafe.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trip lookups the dashboard's trip panel rests on: the last trip id and one trip by id. */
@RunWith(RobolectricTestRunner.class)
public class TripDaoImplTest {

    /**
     * Builds a trip whose end is one minute after its start, so the first trip's end time reads
     * back as 1,000 + 60,000 = 61,000.
     */
    private static Trip trip(String name, long start, boolean selected) {
        Trip t = new Trip();
        t.setTripName(name);
        t.setSpeedLimit("60 km/h");
        t.setAverageSpeed("30 km/h");
        t.setMaxSpeed("90 km/h");
        t.setDistance("500.0 m");
        t.setStatTimeDate(start);
        t.setEndTime(start + 60_000);
        t.setSelected(selected);
        return t;
    }

    @Test
    public void lastTripIdAndTripByIdReadEveryColumn() {
        CarLauncherDao dao = CarLauncherDatabase.getInstance(RuntimeEnvironment.getApplication()).getCarLauncherDao();
        assertEquals(0, dao.getLastTripId());

        dao.insertTrip(trip("first", 1_000, true));
        dao.insertTrip(trip("second", 2_000, false));
        // The test takes ids as given out one after another, so last - 1 names the trip inserted
        // just before.
        int last = dao.getLastTripId();
        assertEquals("second", dao.getTripById(last).getTripName());

        Trip first = dao.getTripById(last - 1);
        assertEquals("first", first.getTripName());
        assertEquals("60 km/h", first.getSpeedLimit());
        assertEquals("30 km/h", first.getAverageSpeed());
        assertEquals("90 km/h", first.getMaxSpeed());
        assertEquals("500.0 m", first.getDistance());
        assertEquals(1_000, first.getStatTimeDate());
        assertEquals(61_000, first.getEndTime());
        assertTrue(first.isSelected());
        assertNull(dao.getTripById(last + 1));
    }
}
