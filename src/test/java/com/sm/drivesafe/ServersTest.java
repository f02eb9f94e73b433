/*
 * Robolectric tests of the network paths against StubServer. One stub runs for the whole class on
 * a free loopback port, and each test points the URL properties at it before building a
 * SettingActivity. Some tests start a second stub, or point at a port with nothing listening, to
 * cover other answers and errors. Retrofit callbacks are posted to the main looper, so every wait
 * goes through await, which idles the looper while it polls a condition.
 */
package com.sm.drivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.common.module.storage.AppPref;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.gson.JsonParser;
import com.sm.drivesafe.activities.ConsentActivityBase;
import com.sm.drivesafe.activities.SettingActivity;
import com.sm.drivesafe.utils.AdDataFileStore;
import com.sm.drivesafe.utils.Constants;
import com.sm.drivesafe.version.VersionChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The consent dialog, server ads and the version check, against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * Property names for the consent service, the ad service and the store page prefix. Services
     * read them when they are built, and tearDown clears all three.
     */
    private static final String[] PROPS = {"drivesafe.consent.url", "drivesafe.ad.url", "drivesafe.store.url"};
    private static StubServer server;
    private static Properties data;
    private static String base;
    private Application app;
    private SettingActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // The same data feeds the stub and the expected values, so the assertions compare against
        // what the server actually answers.
        data = StubServer.loadData(Paths.get(StubServer.DEFAULT_DATA_FILE));
        int port = freePort();
        server = StubServer.start(port, data);
        base = "http://127.0.0.1:" + port + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set before the activity is built, so any service it creates, even during setup, uses the
        // stub's address.
        System.setProperty(PROPS[0], base);
        System.setProperty(PROPS[1], base);
        System.setProperty(PROPS[2], base + "store/apps/details?id=");
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SettingActivity.class).putExtra("SCREEN_ORIENTATION", "SCREEN_ORIENTATION_LANDSCAPE");
        screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        for (String p : PROPS) System.clearProperty(p);
        // Constants.consent is static and is filled by a consent fetch, so it is cleared here to
        // keep the next test from seeing this test's texts.
        Constants.consent = null;
    }

    @Test
    public void consentDialogShowsServerTextsAndEachChoiceIsStored() {
        Dialog dialog = consentDialog();
        String[][] texts = {{"tvTitle", "We care about your privacy"},
                {"tvCare", "This app is free to use, thanks to the ads it shows."},
                {"tvAskToContinue", "Can we continue to use your data to show you ads that suit you?"},
                {"tvDesc", "You can change your choice at any time in the app's settings."},
                {"tvContinue", "Yes, continue to see relevant ads"}, {"tvNonPersonalize", "No, see ads that are less relevant"},
                {"tvInApp", "Pay for the ad-free version"}, {"tvPrivacyTitle", "How we use your data"}, {"tvLearnMore", "Learn more"}};
        for (String[] t : texts) {
            // Each view id is looked up by its name, so one loop checks every text against the
            // server's answer.
            int id = app.getResources().getIdentifier(t[0], "id", app.getPackageName());
            assertEquals(t[0], t[1], ((TextView) dialog.findViewById(id)).getText().toString());
        }
        assertEquals("https://www.example.com/privacy-policy", Constants.consent.getData().getAccount().getUrlPp());
        dialog.findViewById(R.id.tvLearnMore).performClick();
        // Learn more starts a view intent for the privacy link stored in the consent answer.
        Intent learn = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learn.getAction());
        assertEquals("https://www.example.com/privacy-policy", learn.getDataString());

        // button3 (in-app) only closes the dialog: no consent stored, nothing posted
        dialog.findViewById(R.id.tvInApp).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        // A status that is still UNKNOWN shows that the consent SDK was not told anything either.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());

        // The order matters: the non-personalized choice comes first, so the personalized choice
        // that follows must overwrite the stored flag with false.
        choose(R.id.tvNonPersonalize, ConsentStatus.NON_PERSONALIZED, true, "button2");
        choose(R.id.tvContinue, ConsentStatus.PERSONALIZED, false, "button1");
        // This counts every selection the class-wide stub has recorded, so any other post to this
        // stub would change the expected total.
        assertEquals("only the two choices that post reached the server", 2, server.getSelections().size());
    }

    @Test
    public void consentErrorStatusOrLearnMoreWithoutSeparator() throws Exception {
        // Points the consent service at a path under none/ on the same stub. The wait ends once
        // the screen clears its in-progress flag, however that request ended.
        System.setProperty(PROPS[0], base + "none/");
        // The flag is private, so it is read by reflection; renaming the field breaks this test at
        // run time, not at compile time.
        Field busy = ConsentActivityBase.class.getDeclaredField("consentRequestInProgress");
        busy.setAccessible(true);
        screen.fetchConsent(screen);
        await(() -> {
            try {
                return !busy.getBoolean(screen);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // A copy of the data without the "#Learn more" marker checks that the dialog still shows
        // both the privacy title and the Learn more label.
        Properties noSeparator = new Properties();
        noSeparator.putAll(data);
        noSeparator.setProperty("consent.Drive Safe", data.getProperty("consent.Drive Safe").replace("#Learn more", ""));
        int port = freePort();
        StubServer other = StubServer.start(port, noSeparator);
        try {
            System.setProperty(PROPS[0], "http://127.0.0.1:" + port + "/");
            Dialog dialog = consentDialog();
            assertEquals("How we use your data", ((TextView) dialog.findViewById(R.id.tvPrivacyTitle)).getText().toString());
            assertEquals("Learn more", ((TextView) dialog.findViewById(R.id.tvLearnMore)).getText().toString());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the extra stub running.
            other.stop();
        }
    }

    /**
     * Opens a new dialog and clicks one choice. It then checks that the dialog closed, the two
     * stored flags, the consent SDK status, and that a new selection with the expected button and
     * package reached the stub.
     */
    private void choose(int button, ConsentStatus status, boolean nonPersonalized, String posted) {
        Dialog dialog = consentDialog();
        // The count before the click lets the wait detect the new post, because the stub's list
        // spans all earlier choices.
        int before = server.getSelections().size();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        // The default is the opposite of the expected value, so the assertion fails if the flag
        // was never written.
        assertEquals(nonPersonalized, AppPref.getInstance(app).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", !nonPersonalized));
        assertEquals(status, ConsentInformation.getInstance(app).getConsentStatus());
        await(() -> server.getSelections().size() > before);
        List<String> sel = server.getSelections();
        String body = sel.get(sel.size() - 1);
        assertTrue(body, body.contains("\"button\":\"" + posted + "\"") && body.contains("\"packageName\":\"com.sm.drivesafe\""));
    }

    /**
     * The texts arrive asynchronously. Waiting for a dialog other than the latest one before the
     * call avoids returning a dialog left over from an earlier call.
     */
    private Dialog consentDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.fetchConsent(screen);
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void serverAdsKeepWholeResponse() {
        // A one-element array lets the lambda write its result, since captured locals must be
        // effectively final.
        Boolean[] result = new Boolean[1];
        screen.loadServerAds(ok -> result[0] = ok);
        await(() -> result[0] != null);
        assertTrue(result[0]);
        assertTrue(AppPref.getInstance(app).getValue("isStatusChanged", false));
        // Comparing parsed JSON ignores formatting, so the stored file must hold the whole server
        // answer for that key.
        assertEquals(JsonParser.parseString(data.getProperty("ads.YOUR_AD_APP_KEY")),
                JsonParser.parseString(AdDataFileStore.readAdData(app)));
    }

    @Test
    public void serverAdsReportFalseWithoutAdsOrServer() throws Exception {
        Properties noAds = new Properties();
        noAds.putAll(data);
        // Serves the no-ads answer under the normal key, so the screen's usual request receives
        // it.
        noAds.setProperty("ads.YOUR_AD_APP_KEY", data.getProperty("ads.NO_ADS_APP_KEY"));
        int port = freePort();
        StubServer empty = StubServer.start(port, noAds);
        // Old ads and a set status flag are stored first, so the assertions can show that a no-ads
        // answer keeps the ads and clears the flag.
        AdDataFileStore.writeAdData(app, "old");
        AppPref.getInstance(app).setValue("isStatusChanged", true);
        try {
            System.setProperty(PROPS[1], "http://127.0.0.1:" + port + "/");
            assertFalse(loadAds());
            assertFalse("no changeStatus in the answer", AppPref.getInstance(app).getValue("isStatusChanged", true));
            assertEquals("the kept ads stay", "old", AdDataFileStore.readAdData(app));
        } finally {
            empty.stop();
        }
        // A new free port with no server behind it makes the connection fail, and that must report
        // false too.
        System.setProperty(PROPS[1], "http://127.0.0.1:" + freePort() + "/");
        assertFalse(loadAds());
    }

    private boolean loadAds() {
        Boolean[] result = new Boolean[1];
        screen.loadServerAds(ok -> result[0] = ok);
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void versionCheckAgainstStorePage() throws Exception {
        // The three packages cover an available update, an up-to-date app and a package the store
        // page does not know. Results are keyed by package because the callbacks may arrive in any
        // order.
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        Map<String, String> got = new HashMap<>();
        VersionChecker checker = new VersionChecker(app);
        PackageInfo[] infos = {own, info("com.example.uptodate", "1.0.1", 0), info("com.example.unknown", "1.0", 0)};
        for (PackageInfo pi : infos) {
            // Each result is flattened to version|date|update, so one string comparison checks all
            // three parts.
            checker.checkVersion(pi, (p, latest, date, update) -> got.put(p.packageName, latest + "|" + date + "|" + update));
        }
        await(() -> got.size() == 3);
        assertEquals("1.0.2|01 Mar 2024|true", got.get("com.sm.drivesafe"));
        assertEquals("1.0.1|15 Jan 2024|false", got.get("com.example.uptodate"));
        assertEquals("|Unpublished|false", got.get("com.example.unknown"));

        // With nothing listening on the store port, the date slot carries NetworkError.
        System.setProperty(PROPS[2], "http://127.0.0.1:" + freePort() + "/store/apps/details?id=");
        got.clear();
        checker.checkVersion(own, (p, latest, date, update) -> got.put(p.packageName, latest + "|" + date + "|" + update));
        await(() -> got.size() == 1);
        assertEquals("|NetworkError|false", got.get("com.sm.drivesafe"));

        // An HTTP server on a port the system picks answers two page shapes. /details has no
        // version labels; any other path has the labels but a date that the checker cannot parse.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", e -> {
            byte[] body = (e.getRequestURI().getPath().equals("/details") ? "<html><body><div>Reviews</div></body></html>"
                    : "<div><div>Updated</div><span>1 mars 2024</span></div><div><div>Current Version</div><span>1.0.2</span></div>").getBytes();
            e.getResponseHeaders().set("Content-Type", "text/html");
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        page.start();
        try {
            System.setProperty(PROPS[2], "http://127.0.0.1:" + page.getAddress().getPort() + "/details?id=");
            got.clear();
            checker.checkVersion(own, (p, latest, date, update) -> got.put(p.packageName, latest + "|" + date + "|" + update));
            await(() -> got.size() == 1);
            assertEquals("a page without the labels", "|Unpublished|false", got.get("com.sm.drivesafe"));
            System.setProperty(PROPS[2], "http://127.0.0.1:" + page.getAddress().getPort() + "/dated?id=");
            got.clear();
            checker.checkVersion(own, (p, latest, date, update) -> got.put(p.packageName, latest + "|" + date + "|" + update));
            await(() -> got.size() == 1);
            assertEquals("an unreadable date", "|StoreError|false", got.get("com.sm.drivesafe"));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void versionComparatorRules() {
        // GregorianCalendar months start at 0, so 5 is June. The two install dates fall before and
        // after the store date of March 2024.
        long y2023 = new GregorianCalendar(2023, 5, 1).getTimeInMillis();
        long y2025 = new GregorianCalendar(2025, 5, 1).getTimeInMillis();
        String date = "01 Mar 2024";
        // Version parts compare as numbers, not text: 10 is later than 9 although "10" sorts
        // before "9".
        assertTrue("1.10 after 1.9", newer("1.9", y2025, "1.10", date));
        assertTrue("larger first part", newer("1.5.3", y2025, "2", date));
        assertTrue("shorter online, later minor", newer("1.2.10", y2025, "1.3", date));
        assertFalse("older online", newer("1.0.2", y2025, "1.0.1", date));
        assertFalse("longer online but older", newer("2.0", y2023, "1.9.9", date));
        assertFalse("larger middle part installed", newer("1.3.0", y2025, "1.2.10", date));
        assertFalse("larger middle part, shorter online", newer("1.10.1", y2025, "1.9", date));
        assertFalse("same, ignoring case", newer("1.0.1b", y2023, "1.0.1B", date));
        // a non-numeric store version falls back to the dates
        assertTrue(newer("1.0.1", y2023, "Varies with device", date));
        // With a non-numeric store version, an install dated after the store date counts as
        // current.
        assertFalse(newer("1.0.1", y2025, "Varies with device", date));
    }

    /**
     * Calls onVersionFound directly for a made-up package, without the network, and returns the
     * update flag the callback received.
     */
    private boolean newer(String installed, long lastUpdate, String latest, String date) {
        boolean[] update = new boolean[1];
        new VersionChecker(app).onVersionFound(info("com.example.app", installed, lastUpdate), latest, date,
                (p, l, d, u) -> update[0] = u);
        return update[0];
    }

    private static PackageInfo info(String pkg, String version, long lastUpdate) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = version;
        pi.lastUpdateTime = lastUpdate;
        return pi;
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port, which is released when the socket
        // closes so a server can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void await(BooleanSupplier done) {
        // Polls up to 400 times with 25 ms sleeps, about 10 seconds, and idles the main looper
        // each round so posted callbacks run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle and check after the loop, so a condition met during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
