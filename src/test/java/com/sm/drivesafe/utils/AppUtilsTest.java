/*
 * Drives AppUtils and DateFormatUtils through Robolectric. Notifications are read back from the
 * shadow NotificationManager, started intents from the activity's shadow, and the installer from
 * the app's package manager. The date cases build their instants with GregorianCalendar in the
 * default time zone and expect the same wall-clock values back as strings.
 */
package com.sm.drivesafe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sm.drivesafe.activities.SplashActivity;
import com.sm.drivesafe.database.SelectedApp;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.model.DownloadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** AppUtils calls, and the rules in AppUtils / DateFormatUtils that screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * The Robolectric application, used by every test for system services and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.sm.drivesafe";

    @Test
    public void showNotificationPostsIt() {
        // Posts id 7 on channel trips with the splash intent as its tap action. The checks below
        // read it back by that id and expect the channel to exist, which only this call can have
        // set up.
        AppUtils.showNotification(app, "trips", 7, "Trip saved", "Drive Safe", AppUtils.createSplashIntent(app));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(7);
        assertNotNull("nothing posted", n);
        assertEquals("Drive Safe", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Trip saved", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("trips", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("trips"));
        // The notification must go away once tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The PendingIntent's saved intent must open SplashActivity and carry the
        // launched-from-notification flag as true.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(Constants.launchedFromNotifKey, false));
    }

    @Test
    public void shareTextAndOpenPlayStoreSendIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.shareText(activity, "My trip");
        // shareText starts a chooser, not the send intent itself; the send intent rides in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the caller's text, a blank line, then the store page.
        assertEquals("My trip\n\n" + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        // No activity check is in force yet, so the market intent starts as it is.
        AppUtils.openPlayStore(activity);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.sm.drivesafe", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // no store app: the web page instead
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.sm.drivesafe"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // From here, starting an intent that no activity resolves fails. Only the web intent has a
        // resolver, so openPlayStore must fall back to the web page.
        shadowOf(app).checkActivities(true);
        AppUtils.openPlayStore(activity);
        // Only the data strings are compared, so the fallback must use exactly this scheme, host,
        // path and query.
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tripTimesAreFormatted() {
        // Month 2 is March, as GregorianCalendar counts months from 0: 5 March 2024, 14:07:30.
        long start = new GregorianCalendar(2024, 2, 5, 14, 7, 30).getTimeInMillis();
        // Day, month, year, each with leading zeros.
        assertEquals("05/03/2024", AppUtils.formatDate(start));
        // Twelve-hour clock: 14:07 shows as 02:07 PM, and the seconds are dropped.
        assertEquals("02:07 PM", AppUtils.formatTime(start));
        assertEquals("09:05 AM", AppUtils.formatTime(new GregorianCalendar(2024, 2, 5, 9, 5).getTimeInMillis()));
        // Partial seconds are cut, not rounded: 5,999 ms gives 5 s.
        assertEquals("00:00:05", duration(start, start + 5_999));
        // 4,200,000 ms is 70 minutes, carried into 1 hour 10 minutes.
        assertEquals("01:10:00", duration(start, start + 4_200_000));
        // 90,061,000 ms is 25 h 1 min 1 s; the hour field keeps counting past 24 rather than
        // rolling over into days.
        assertEquals("hours do not wrap", "25:01:01", duration(start, start + 90_061_000));
    }

    /**
     * formatDuration takes a whole Trip and reads its start and end, so the helper fills only
     * those two fields.
     */
    private static String duration(long start, long end) {
        Trip trip = new Trip();
        trip.setStatTimeDate(start);
        trip.setEndTime(end);
        return AppUtils.formatDuration(trip);
    }

    @Test
    public void comparatorsOrderFoldersFirstThenByNameIgnoringCase() {
        List<DownloadRecord> records = new ArrayList<>(Arrays.asList(record("/z/b.txt", "file"),
                record("/z/Music", "directory"), record("/a/Zed.mp3", "file"), record("/z/apps", "directory")));
        // as the file manager sorts: by name, then folders first
        Collections.sort(records, AppUtils.fileNameComparator);
        // Collections.sort is stable, so sorting by kind after sorting by name keeps the name
        // order inside each kind. That gives the folders apps then Music (case ignored, a before
        // m), then the files b.txt then Zed.mp3.
        Collections.sort(records, AppUtils.fileKindComparator);
        List<String> names = new ArrayList<>();
        for (DownloadRecord r : records) names.add(r.getFile().getName());
        assertEquals(Arrays.asList("apps", "Music", "b.txt", "Zed.mp3"), names);

        List<SelectedApp> apps = new ArrayList<>();
        for (String n : new String[]{"maps", "Chrome", "google"}) {
            SelectedApp a = new SelectedApp();
            a.setAppName(n);
            apps.add(a);
        }
        // Case is ignored here too: c, g, m gives Chrome, google, maps.
        Collections.sort(apps, AppUtils.recordNameComparator);
        assertEquals("Chrome", apps.get(0).getAppName());
        assertEquals("google", apps.get(1).getAppName());
    }

    private static DownloadRecord record(String path, String kind) {
        return new DownloadRecord(new File(path), kind);
    }

    @Test
    public void mediaTypeByExtension() {
        // The dot in the folder a.b must not be taken for the extension. A name with no extension
        // (README) or an unlisted one (zip) falls to documentType.
        String[][] cases = {{"/sdcard/Music/song.mp3", "audioType"}, {"/sdcard/a.b/clip.mkv", "videoType"},
                {"photo.png", "imageType"}, {"/x/app.apk", "apkType"}, {"/x/report.pdf", "documentType"},
                {"/x/README", "documentType"}, {"/x/archive.zip", "documentType"}};
        for (String[] c : cases) assertEquals(c[0], c[1], AppUtils.getMediaType(c[0]));
        assertEquals("b.txt", AppUtils.getFileName("/storage/a/b.txt"));
    }

    @Test
    public void installedFromStoreByInstaller() {
        // Both store installers count as a store; any other installer, or none at all, does not.
        String[][] cases = {{"com.android.vending", "true"}, {"com.xiaomi.market", "true"},
                {"com.example.sideloader", "false"}, {null, "false"}};
        for (String[] c : cases) {
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), AppUtils.isInstalledFromStore(app));
        }
    }

    @Test
    public void storeDatesParse() {
        // Midnight at the start of 1 March 2024, local time.
        long day = new GregorianCalendar(2024, 2, 1).getTimeInMillis();
        // A long English date is rewritten as a two-digit day, short month name and four-digit
        // year.
        assertEquals("01 Mar 2024", DateFormatUtils.formatDateString("March 1, 2024"));
        assertEquals(day, DateFormatUtils.parseDate("01 Mar 2024"));
        // A time one hour past midnight formats and parses back to midnight, so the round trip
        // keeps only the day.
        assertEquals(day, DateFormatUtils.parseDate(DateFormatUtils.formatLongDate(day + 3_600_000)));
        assertEquals("unreadable gives 0", 0, DateFormatUtils.parseDate("not a date"));
        // The short form uses a two-digit year.
        assertEquals("01 Mar 24", DateFormatUtils.formatShortDate(day));
    }
}
