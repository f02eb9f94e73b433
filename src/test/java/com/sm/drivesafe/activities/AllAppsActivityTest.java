/*
 * Exercises the app chooser against packages faked in the shadow package manager and selections
 * written directly through the dao. Each test installs apps and may store some as selected. It
 * then starts the chooser with a type extra and reads the list back row by row from the
 * RecyclerView. The checks cover order, selection marks, what a tap launches or saves, and when
 * the list is filled.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sm.drivesafe.Lists;
import com.sm.drivesafe.R;
import com.sm.drivesafe.RxInStep;
import com.sm.drivesafe.database.CarLauncherDao;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.SelectedApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The app chooser in "open" and "select" mode, started as the dashboard starts it. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {
    @Rule
    public final RxInStep rxInStep = new RxInStep();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The dao comes from the database singleton, so rows stored here are the ones the chooser
     * reads when it loads.
     */
    private final CarLauncherDao dao = CarLauncherDatabase.getInstance(app).getCarLauncherDao();

    private void install(String label) throws Exception {
        // The package is derived from the label exactly as store derives it, so an installed app
        // and a stored row match: label Zeta gives com.test.zeta.
        String pkg = "com.test." + label.toLowerCase();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is returned as the app's label, which is the text the list row shows.
        pi.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(pi);
        spm.setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A MAIN activity with the LAUNCHER category is what a query for launcher activities
        // matches; without it the package is installed but not listed.
        spm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
    }

    private void store(String label) {
        SelectedApp s = new SelectedApp();
        s.setAppName(label);
        s.setAppPackage("com.test." + label.toLowerCase());
        // Rows are written already marked selected, which is why stored apps come up checked in
        // select mode.
        s.setSelected(true);
        dao.insertSelectedApp(s);
    }

    private Activity start(String type) {
        // setup runs create, start, resume and visible; the idle afterwards delivers work posted
        // to the main looper, which is when the loaded list reaches the adapter.
        Activity activity = build(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only the controller is returned, so a test can step the lifecycle itself, as the last test
     * does.
     */
    private ActivityController<AllAppsActivity> build(String type) {
        Intent intent = new Intent(app, AllAppsActivity.class).putExtra(app.getString(R.string.app_type), type);
        return Robolectric.buildActivity(AllAppsActivity.class, intent);
    }

    private static List<String> names(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvAllApps);
        List<String> out = new ArrayList<>();
        // Walks every adapter position, including rows off screen, so the result is the full
        // displayed order.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(label(row(activity, i)));
        return out;
    }

    private static View row(Activity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rvAllApps);
        return Lists.row(rv, position);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tvAppName)).getText().toString();
    }

    private static boolean checked(View row) {
        // A visible check image is how a row shows it is selected; gone or invisible both count as
        // unchecked.
        return row.findViewById(R.id.ivSelectApp).getVisibility() == View.VISIBLE;
    }

    private static void tap(Activity activity, String name) {
        List<String> names = names(activity);
        // Failing here with the whole list shows what was listed, instead of clicking index -1 for
        // a missing name.
        assertTrue(name + " not listed in " + names, names.contains(name));
        row(activity, names.indexOf(name)).performClick();
        // Clicks post work to the main looper; idling lets the toast, mark change or launch happen
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openListsStoredFirstThenByNameAndTapLaunches() throws Exception {
        // Installed out of order and in mixed case so the chooser's sort is exercised.
        for (String label : new String[]{"Mid", "Zeta", "beta", "Alpha"}) install(label);
        store("Zeta");
        Activity activity = start("open");

        // The stored app comes first, then the rest sorted by name ignoring case. So beta sits
        // between Alpha and Mid, although plain string order would put it after both.
        assertEquals(List.of("Zeta", "Alpha", "beta", "Mid"), names(activity));
        assertTrue("open mode marks nothing", !checked(row(activity, 0)));
        // The activity-level ivSelectApp is the save control that select mode clicks; open mode
        // keeps it hidden.
        assertTrue(activity.findViewById(R.id.ivSelectApp).getVisibility() != View.VISIBLE);

        tap(activity, "beta");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals("com.test.beta", launched.getComponent().getPackageName());
        // The launch carries FLAG_ACTIVITY_NEW_TASK, so the chosen app opens in its own task.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void selectPicksUpToFourAndReplacesTheStoredSet() throws Exception {
        for (String label : new String[]{"Apple", "Banana", "Cherry", "Date", "Elder", "Fig"}) install(label);
        store("Apple");
        store("Banana");
        Activity activity = start("select");

        List<String> names = names(activity);
        // Apple and Banana are stored, so they take positions 0 and 1, and the four unstored apps
        // follow sorted by name.
        assertEquals(List.of("Cherry", "Date", "Elder", "Fig"), names.subList(2, 6));
        assertTrue("stored apps start selected", checked(row(activity, 0)) && checked(row(activity, 1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSelectApp).getVisibility());

        tap(activity, "Cherry");
        tap(activity, "Date");
        // Two stored apps plus Cherry and Date make four selected, so Elder is refused with the
        // limit toast and stays unchecked.
        tap(activity, "Elder");
        assertEquals(app.getString(R.string.you_select_max_app), ShadowToast.getTextOfLatestToast());
        assertTrue("a 5th app is not selected", !checked(row(activity, names.indexOf("Elder"))));
        assertEquals("select mode launches nothing", null, shadowOf(activity).getNextStartedActivity());

        // Unselecting Apple drops the count to three, which frees the slot Elder then takes.
        tap(activity, "Apple");
        tap(activity, "Elder");
        assertTrue(checked(row(activity, names.indexOf("Elder"))));

        activity.findViewById(R.id.ivSelectApp).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // re-arms ButterKnife's click debouncer
        Set<String> stored = new TreeSet<>();
        for (SelectedApp s : dao.getAllSelectedApps()) stored.add(s.getAppName());
        // Saving replaces the whole stored set: Apple is gone, Banana stays and the three new
        // picks are added. Sorted sets are compared so row order does not matter.
        assertEquals(new TreeSet<>(List.of("Banana", "Cherry", "Date", "Elder")), stored);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShownListChangesOnlyWhenTheLoadIsDelivered() throws Exception {
        install("Alpha");
        // create alone inflates the views without idling the looper, so the load result has not
        // been delivered yet.
        ActivityController<AllAppsActivity> controller = build("open").create(); // the load is not delivered yet
        RecyclerView rv = controller.get().findViewById(R.id.rvAllApps);
        // Zero items shows the adapter's data is left untouched until the delivered load updates
        // it.
        assertEquals("the list changed before the adapter was told", 0, rv.getAdapter().getItemCount());

        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Alpha"), names(controller.get()));
    }
}
