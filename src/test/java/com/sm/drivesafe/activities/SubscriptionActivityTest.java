/*
 * Tests the subscription screen, always entered through a tap on the settings screen so that it
 * gets the same intent extras the app passes. BillingClient's static TEST_PRODUCTS and
 * TEST_PURCHASES decide which prices and held plans the screen sees. A StubServer on a free local
 * port answers the consent fetch made by the privacy row, and the system property
 * "drivesafe.consent.url" points the fetch at it. tearDown empties those statics, the property and
 * Constants.consent after each test, so no test inherits products, purchases or a cached consent
 * from another.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.sm.drivesafe.R;
import com.sm.drivesafe.utils.Constants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.StubServer;

/** The subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * The store page that the manage and restore taps open; restore adds the sku and package as
     * query parameters.
     */
    private static final String STORE_SUBS = "https://play.google.com/store/account/subscriptions";
    private static StubServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so that
        // StubServer can bind that number itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = StubServer.start(port);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // Lets the click re-arm and any other posted work finish before the shared state below is
        // reset.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("drivesafe.consent.url");
        BillingClient.TEST_PURCHASES.clear();
        BillingClient.TEST_PRODUCTS.clear();
        // The consent is kept here once fetched (the second privacy tap opens without waiting), so
        // it must be cleared for the next test to fetch again.
        Constants.consent = null;
    }

    /** The settings screen, opened as the dashboard opens it, and a tap on its subscription row. */
    private ActivityController<SubscriptionActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent settings = new Intent(app, SettingActivity.class).putExtra("SCREEN_ORIENTATION", "SCREEN_ORIENTATION_LANDSCAPE");
        SettingActivity from = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        click(from, R.id.tvSubscription);
        // Robolectric only records the intent; it is used below to build the subscription
        // activity, and the asserts check that the orientation extra is passed on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SCREEN_ORIENTATION_LANDSCAPE", intent.getStringExtra("SCREEN_ORIENTATION"));
        return Robolectric.buildActivity(SubscriptionActivity.class, intent);
    }

    /** ButterKnife's click debouncing waits for the main looper, so every tap is followed by an idle. */
    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Without this idle the debouncer stays disarmed and the next performClick would be
        // ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SubscriptionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPricesAndTapBuysNothing() {
        BillingClient.TEST_PRODUCTS.put("carlauncher_monthly", "$1.99");
        BillingClient.TEST_PRODUCTS.put("carlaucher_yearly", "$14.99");
        SubscriptionActivity a = open().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each product price from the map gets a "/month" or "/year" suffix.
        assertEquals("$1.99/month", text(a, R.id.tvMonthlyPrice));
        assertEquals("$14.99/year", text(a, R.id.tvYearlyPrice));
        // With no purchase held, the restore row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tvRestore).getVisibility());

        // Both price taps start a purchase flow, and here it ends without a purchase: the screen
        // stays open, REMOVE_ADS_KEY stays false, no toast appears and the price text is
        // unchanged.
        click(a, R.id.tvYearlyPrice);
        click(a, R.id.tvMonthlyPrice);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the cancelled flow leaves the screen open", a.isFinishing());
        assertFalse(AppPref.getInstance(a).getValue("REMOVE_ADS_KEY", false));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("$1.99/month", text(a, R.id.tvMonthlyPrice));

        click(a, R.id.ivBack);
        assertTrue(a.isFinishing());

        // a product the store does not offer gets no price and no purchase flow
        BillingClient.TEST_PRODUCTS.remove("carlaucher_yearly");
        SubscriptionActivity monthlyOnly = open().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a price the yearly row keeps its default label, and a tap on it gives the
        // "Please wait" toast instead of a flow.
        assertEquals("Yearly", text(monthlyOnly, R.id.tvYearlyPrice));
        click(monthlyOnly, R.id.tvYearlyPrice);
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageAndRestoreOpenStoreSubscriptions() {
        SubscriptionActivity a = open().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.tvSubscriptionGooglePlay);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE_SUBS, view.getDataString());

        // a held plan that does not renew: marked as active, and restore opens its own page
        BillingClient.TEST_PURCHASES.add(new Purchase("carlauncher_monthly", "t1", Purchase.PurchaseState.PURCHASED, true, false));
        SubscriptionActivity held = open().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A held monthly plan replaces its price text with the active label and makes the restore
        // row visible.
        assertEquals("Monthly plan active", text(held, R.id.tvMonthlyPrice));
        assertEquals(View.VISIBLE, held.findViewById(R.id.tvRestore).getVisibility());
        click(held, R.id.tvMonthlyPrice);
        // Tapping the active plan shows the same text as a toast instead of buying it again.
        assertEquals("Monthly plan active", ShadowToast.getTextOfLatestToast());
        click(held, R.id.tvRestore);
        // Restore opens the store page for that plan, with its sku and the app's package added to
        // the query.
        assertEquals(STORE_SUBS + "?sku=carlauncher_monthly&package=com.sm.drivesafe",
                shadowOf(held).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyFetchesConsentThenOpensPolicy() {
        // Points the consent fetch at the local stub server started in startServer.
        System.setProperty("drivesafe.consent.url", "http://127.0.0.1:" + port + "/");
        SubscriptionActivity a = open().setup().get();
        click(a, R.id.tvPrivacy);
        Intent next = null;
        // The fetch finishes off the main thread, so the loop alternates idling the main looper
        // with 25 ms sleeps, up to 400 times (about 10 s), until the policy screen is started.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(a).getNextStartedActivity();
            if (next == null) sleep();
        }
        assertNotNull("no policy screen opened", next);
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/privacy-policy", next.getStringExtra("url"));

        // with the consent known, it opens at once
        click(a, R.id.tvPrivacy);
        // With the consent now held in Constants.consent, a second tap starts the policy screen at
        // once, with no polling.
        assertEquals("https://www.example.com/privacy-policy", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void offlinePrivacyShowsInternetDialog() {
        SubscriptionActivity a = open().setup().get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network as the active one makes the screen treat the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(a, R.id.tvPrivacy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ivClose));
        // Offline, the tap shows the dialog and starts nothing; the dialog's close icon then
        // dismisses it.
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so that the polling loop fails instead of going
            // on.
            throw new RuntimeException(e);
        }
    }
}
