/*
 * Tests the saved-trip list and the trip summary under Robolectric. setUp inserts three trips
 * through the DAO, opens TripActivity with the intent the dashboard's trip panel sends, and lays
 * out the RecyclerView so that its rows have bound view holders. shown() reads the names the rows
 * show, and stored() reads the names the database holds, so deletions can be checked on both
 * sides. Every view change below is followed by layout() before rows are read, because row() only
 * finds view holders that have been laid out.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.module.storage.AppPref;
import com.sm.drivesafe.R;
import com.sm.drivesafe.RxInStep;
import com.sm.drivesafe.database.CarLauncherDao;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The saved trips list and the trip summary. */
@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {
    @Rule
    public final RxInStep rxInStep = new RxInStep();


    private static final long START = 1_710_504_000_000L; // 2024-03-15 12:00 UTC

    private final Application app = RuntimeEnvironment.getApplication();
    private CarLauncherDao dao;
    /**
     * The list screen built in setUp, shared by the tests together with list and dao.
     */
    private TripActivity screen;
    private RecyclerView list;

    /** Re-arms ButterKnife's click guard, which a posted runnable does after each click. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        dao = CarLauncherDatabase.getInstance(app).getCarLauncherDao();
        // All three trips share one start and end time, so the order C, B, A checked later cannot
        // come from those fields.
        for (String name : new String[]{"Trip A", "Trip B", "Trip C"}) {
            Trip t = new Trip();
            t.setTripName(name);
            t.setSpeedLimit("60 km/h");
            t.setAverageSpeed("45 km/h");
            t.setMaxSpeed("80 km/h");
            t.setDistance("12.5 km");
            t.setStatTimeDate(START);
            // 3,725,000 ms is 3,725 s, or 1 h 2 min 5 s, which the summary shows as "01:02:05".
            t.setEndTime(START + 3_725_000L);
            dao.insertTrip(t);
        }
        screen = Robolectric.buildActivity(TripActivity.class, fromDashboard()).setup().get();
        list = screen.findViewById(R.id.rvTrip);
        layout();
    }

    /** The dashboard's trip menu, then a tap on its panel: the screen that opens. */
    private Intent fromDashboard() {
        // The dashboard is built in full; the idle after the menu tap lets the menu open before
        // its trip panel is tapped.
        CarLauncherActivity dash = Robolectric.buildActivity(CarLauncherActivity.class).setup().get();
        dash.findViewById(R.id.ivMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dash.findViewById(R.id.clTripBackground).performClick();
        Intent open = shadowOf(dash).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    private void layout() {
        // The idle lets posted adapter updates land before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1000 x 2000 size is large enough that every row of these short lists is laid out
        // and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private View row(int position) {
        // Returns null, and so throws here, for a position with no bound view holder, which is why
        // tests call layout() after every change.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Rows are read in adapter order, so the list compares with the screen's order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tvTripName1)).getText().toString());
        }
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        // Order as getAllTrips returns it, compared with shown() after deletions.
        for (Trip t : dao.getAllTrips()) names.add(t.getTripName());
        return names;
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tripsNewestFirstAndTapOpensSummaryThatShares() {
        assertEquals(List.of("Trip C", "Trip B", "Trip A"), shown());
        assertEquals("12.5 km", ((TextView) row(0).findViewById(R.id.tvKm)).getText().toString());

        row(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripSummaryActivity.class.getName(), open.getComponent().getClassName());
        // The tapped trip is sent whole as a Serializable extra under Constants.selectedTripKey;
        // row 1 is Trip B.
        Trip sent = (Trip) open.getSerializableExtra(Constants.selectedTripKey);
        assertEquals("Trip B", sent.getTripName());

        TripSummaryActivity summary = Robolectric.buildActivity(TripSummaryActivity.class, open).setup().get();
        // The expected date and time use the same patterns, in the JVM's default zone and locale,
        // so the check holds in any time zone.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(START));
        String time = new SimpleDateFormat("hh:mm aa").format(new Date(START));
        assertEquals("Trip B", text(summary, R.id.tvTripName));
        assertEquals(date, text(summary, R.id.tvTripDate));
        assertEquals(time, text(summary, R.id.tvStartTimeValue));
        assertEquals("60 km/h", text(summary, R.id.tvSpeedLimitValue));
        assertEquals("45 km/h", text(summary, R.id.tvAvgSpeedValue));
        assertEquals("80 km/h", text(summary, R.id.tvMaxSpeedValue));
        assertEquals("12.5 km", text(summary, R.id.tvDistanceValue));
        assertEquals("01:02:05", text(summary, R.id.tvTripDurationValue));

        summary.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with the name, date and start time, lists the figures one per
        // line, and ends with the duration.
        assertTrue(body, body.startsWith("Trip Name: Trip B\nDate: " + date + " - " + time));
        assertTrue(body, body.contains("Speed Limit : 60 km/h\nAvg Speed : 45 km/h\nMax Speed : 80 km/h"
                + "\nDistance : 12.5 km"));
        assertTrue(body, body.endsWith("Trip Duration : 01:02:05"));
    }

    @Test
    public void longPressSelectsAndDeleteAsksThenDeletes() {
        View delete = screen.findViewById(R.id.ivDelete);
        // The delete icon stays invisible until a trip is selected.
        assertEquals(View.INVISIBLE, delete.getVisibility());

        // A long press selects that row; after layout() only its clSelect overlay is visible, and
        // the delete icon shows.
        row(1).performLongClick();
        layout();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.clSelect).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.clSelect).getVisibility());

        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Delete the selected trips?", ((TextView) ask.findViewById(R.id.tvDeleteMsg)).getText().toString());
        assertEquals(3, dao.getAllTrips().size()); // nothing deleted while asking
        // Only the dialog's yes button deletes; Trip B then goes from both the database and the
        // list.
        ask.findViewById(R.id.tvYes).performClick();
        layout();
        assertEquals(List.of("Trip C", "Trip A"), stored());
        assertEquals(List.of("Trip C", "Trip A"), shown());

        // The long press enters selection mode, so select all then marks every row, including row
        // 0.
        row(1).performLongClick();
        screen.findViewById(R.id.ivSelectAll).performClick();
        layout();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.clSelect).getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        layout();
        assertEquals(List.of(), stored());
        assertEquals(0, list.getAdapter().getItemCount());
        // Once the last trip is deleted the list is empty and the empty view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyViewMain).getVisibility());
    }

    /** The trip list's banner: asked for on a store install with consent; one that does not load is hidden. */
    @Test
    public void bannerThatDoesNotLoadLeavesItsContainerHidden() {
        // Both flags together make the screen ask for a banner; as none loads, rlAds stays GONE
        // with no child views.
        AppPref.getInstance(app).setValue("IS_FROM_PLAY_STORE", true);
        AppPref.getInstance(app).setValue("ADS_CONSENT_SET_KEY", true);
        TripActivity adScreen = Robolectric.buildActivity(TripActivity.class, fromDashboard()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup ads = adScreen.findViewById(R.id.rlAds);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
    }

}
