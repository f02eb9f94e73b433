package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sm.drivesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** J14: the license page. */
@RunWith(RobolectricTestRunner.class)
public class LicenseDetailActivityTest {

    @Test
    public void showsTheBundledLicensePageAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(LicenseDetailActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wvAll);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/license/license.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes()).toLowerCase().contains("<html"));
        }
        assertEquals("Licenses", ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString());

        activity.findViewById(R.id.ivEnd).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // re-arms ButterKnife's click debouncer
        assertTrue(activity.isFinishing());
    }
}
