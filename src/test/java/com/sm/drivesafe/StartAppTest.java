package com.sm.drivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
 * README's start command runs this test; it prints each activity shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashOpensDashboard() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher entry in the manifest", launch);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        System.out.println("Shown: " + splash.getClass().getSimpleName() + " \""
                + ((TextView) splash.findViewById(R.id.tvAppVersion)).getText() + "\"");
        assertEquals("Version 1.0.1", ((TextView) splash.findViewById(R.id.tvAppVersion)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        assertEquals(CarLauncherActivity.class.getName(), next.getComponent().getClassName());
        Activity dashboard = Robolectric.buildActivity(CarLauncherActivity.class, next).setup().get();
        System.out.println("Shown: " + dashboard.getClass().getSimpleName());
        assertNotNull(dashboard.findViewById(R.id.tvTime));
    }
}
