/*
 * Runs the app's cold start the way the launcher would. Four shortcut packages are installed with
 * icons, and the manifest's launch intent builds the splash screen. The main looper is then
 * advanced past the splash's wait, and the intent the splash started is used to build the
 * dashboard. Each screen reached is printed and checked.
 */
package com.sm.drivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;


import com.sm.drivesafe.activities.CarLauncherActivity;
import com.sm.drivesafe.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android does: the manifest's launcher entry, run until it opens the dashboard.
 * README's start command runs this test; it prints each activity shown. The device has the
 * default shortcut apps installed, as a phone has.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashOpensDashboard() {
        Context context = RuntimeEnvironment.getApplication();
        // The package names come from string resources, so they match what the dashboard's
        // shortcuts look up. Each package gets only a package entry and a blue icon, with no
        // launchable activity.
        for (int app : new int[]{R.string.google_app, R.string.chrome_app, R.string.map_app, R.string.vending_app}) {
            String pkg = context.getString(app);
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
            shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        }
        // Null here means no activity in the manifest handles MAIN with the LAUNCHER category for
        // this package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher entry in the manifest", launch);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Confirms the launcher entry resolves to the splash, so the screen just built is the one
        // a real start shows.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        System.out.println("Shown: " + splash.getClass().getSimpleName() + " \""
                + ((TextView) splash.findViewById(R.id.tvAppVersion)).getText() + "\"");
        assertEquals("Version 1.0.1", ((TextView) splash.findViewById(R.id.tvAppVersion)).getText().toString());

        // Four seconds of simulated clock lets the splash's delayed work run before its started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        assertEquals(CarLauncherActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard is built from the exact intent the splash sent, so anything that intent
        // carries reaches onCreate.
        Activity dashboard = Robolectric.buildActivity(CarLauncherActivity.class, next).setup().get();
        System.out.println("Shown: " + dashboard.getClass().getSimpleName());
        assertNotNull(dashboard.findViewById(R.id.tvTime));
    }
}
