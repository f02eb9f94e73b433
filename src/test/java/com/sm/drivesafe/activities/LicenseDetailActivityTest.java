/*
 * Opens the settings screen in landscape and taps its license entry. It then builds the license
 * screen from the exact intent that tap started. The test checks that the WebView loads the
 * bundled license asset, that this asset is packaged and is HTML, what the toolbar title says, and
 * that the end icon closes the screen.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sm.drivesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The license page, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LicenseDetailActivityTest {

    @Test
    public void showsTheBundledLicensePageAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent dashboardIntent = new Intent(app, SettingActivity.class).putExtra("SCREEN_ORIENTATION", "SCREEN_ORIENTATION_LANDSCAPE");
        Activity settings = Robolectric.buildActivity(SettingActivity.class, dashboardIntent).setup().get();
        settings.findViewById(R.id.tvLicense).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(LicenseDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LicenseDetailActivity.class, open).setup().get();
        WebView web = activity.findViewById(R.id.wvAll);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/license/license.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes()).toLowerCase().contains("<html"));
        }
        assertEquals("Licenses", ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString());

        // ivEnd is the toolbar's close control, and tapping it must put the activity into
        // finishing.
        activity.findViewById(R.id.ivEnd).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // re-arms ButterKnife's click debouncer
        assertTrue(activity.isFinishing());
    }
}
