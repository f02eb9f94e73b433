/*
 * Opens each dialog from AppDialogs and PermissionDialogs on a SettingActivity built in setUp,
 * fetches it with ShadowDialog.getLatestDialog, and clicks its buttons by resource id. One shared
 * listener appends every view it is handed to clicked, so a test counts how many clicks reached
 * the caller. The list carries over between calls inside a test, which makes the later counts
 * cumulative. Expected dialog widths come from the display width that setUp reads.
 */
package com.sm.drivesafe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sm.drivesafe.R;
import com.sm.drivesafe.activities.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dialogs of AppDialogs and PermissionDialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private int screenWidth;
    /**
     * Views handed to listener, in click order.
     */
    private final List<View> clicked = new ArrayList<>();
    private final View.OnClickListener listener = clicked::add;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("SCREEN_ORIENTATION", "SCREEN_ORIENTATION_LANDSCAPE");
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // BaseApplication stored the display width at start
        screenWidth = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        assertTrue(screenWidth > 0);
        // The expected widths below come from the display width; this ties that width to the value
        // kept in Constants.
        assertEquals(screenWidth, Constants.screenWidth);
    }

    /** The latest dialog: shown, nine tenths of the screen wide, holding the given views. */
    private Dialog shown(int... ids) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The width minus a tenth, using integer division: 800 gives 720, and 805 gives 805 - 80 =
        // 725.
        assertEquals(screenWidth - screenWidth / 10, dialog.getWindow().getAttributes().width);
        for (int id : ids) assertNotNull("layout view missing", dialog.findViewById(id));
        return dialog;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the dialog twice: the first button closes it alone, the second closes it and calls the listener. */
    private void cancelAndAllow(Runnable open, int cancel, int allow) {
        open.run();
        Dialog d = shown(cancel, allow);
        d.findViewById(cancel).performClick();
        assertFalse(d.isShowing());
        // clicked must be empty on entry. The removal at the end of each run keeps it empty across
        // the chained calls in permissionStyleDialogs.
        assertTrue(clicked.isEmpty());
        open.run();
        d = shown(cancel, allow);
        d.findViewById(allow).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, clicked.size());
        // The listener receives the allow view itself, not another view.
        assertSame(d.findViewById(allow), clicked.remove(0));
    }

    @Test
    public void permissionStyleDialogs() {
        cancelAndAllow(() -> AppDialogs.showGpsPermissionDialog(activity, listener), R.id.tvCancel, R.id.tvAllow);
        cancelAndAllow(() -> AppDialogs.showSystemSettingDialog(activity, listener), R.id.tvCancel, R.id.tvAllow);
        // This variant takes its title, message and icon from the caller. The checks after it read
        // the dialog from its second opening.
        cancelAndAllow(() -> AppDialogs.showWifiSettingDialog(activity, "Wi-Fi", "Turn it on", R.drawable.ic_notification, listener),
                R.id.tvCancel, R.id.tvAllow);
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertEquals("Wi-Fi", text(wifi, R.id.tvPermissionTitle));
        assertEquals("Turn it on", text(wifi, R.id.tvPermissionMessage));
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_notification, shadowOf(((android.widget.ImageView) wifi.findViewById(R.id.ivWifi)).getDrawable()).getCreatedFromResId());

        // The delete dialog names its buttons tvNo and tvYes, and takes the message, title and
        // confirm label in that order.
        cancelAndAllow(() -> AppDialogs.showDeleteDialog(activity, "Delete this trip?", "Delete", "Yes, delete", listener), R.id.tvNo, R.id.tvYes);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete", text(delete, R.id.tvDialogTitle));
        assertEquals("Delete this trip?", text(delete, R.id.tvDeleteMsg));
        assertEquals("Yes, delete", text(delete, R.id.tvYes));
        // Not cancelable: back or a touch outside cannot close it, only its buttons can.
        assertFalse(shadowOf(delete).isCancelable());
    }

    @Test
    public void updateAndInfoDialogs() {
        AppDialogs.showAppUpdateDialog(activity, "1.0.2", listener);
        // Unlike the other dialogs, update-now hands the click to the caller and leaves the dialog
        // open; only Later closes it.
        Dialog update = shown(R.id.tvUpdateNow, R.id.tvLater);
        assertEquals("New version 1.0.2", text(update, R.id.tvAppVersion));
        update.findViewById(R.id.tvUpdateNow).performClick();
        assertEquals("the caller decides, the dialog stays", 1, clicked.size());
        assertTrue(update.isShowing());
        update.findViewById(R.id.tvLater).performClick();
        assertFalse(update.isShowing());

        AppDialogs.showUpdateCheckDialog(activity);
        Dialog check = shown(R.id.tvLater);
        check.findViewById(R.id.tvLater).performClick();
        assertFalse(check.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppDialogs.showUpdateCheckDialog(activity);
        check = shown(R.id.tvUpdateNow);
        check.findViewById(R.id.tvUpdateNow).performClick();
        assertFalse(check.isShowing());
        // Here update-now opens the store page itself rather than calling back.
        assertEquals("market://details?id=com.sm.drivesafe", shadowOf(activity).getNextStartedActivity().getDataString());

        AppDialogs.showNoInternetDialog(activity, listener);
        Dialog noNet = shown(R.id.tvOk);
        noNet.findViewById(R.id.tvOk).performClick();
        assertFalse(noNet.isShowing());
        // Two clicks so far in this test: update-now above and OK here.
        assertEquals(2, clicked.size());

        AppDialogs.showInternetConnectionDialog(activity);
        Dialog net = shown(R.id.ivClose);
        net.findViewById(R.id.ivClose).performClick();
        assertFalse(net.isShowing());

        AppDialogs.showAdFreePendingDialog(activity);
        Dialog pending = shown(R.id.tvBuy);
        // It cannot be dismissed from outside; the buy button is its only way out.
        assertFalse(shadowOf(pending).isCancelable());
        pending.findViewById(R.id.tvBuy).performClick();
        assertFalse(pending.isShowing());
    }

    @Test
    public void permissionDialogAllowAndSkip() {
        View.OnClickListener never = v -> {
            throw new AssertionError("wrong button");
        };
        // The arguments are the allow listener, then the skip listener; never fails the test if
        // the wrong one runs.
        PermissionDialogs.showPermissionDialog(activity, "Location", "Needed for speed", listener, never);
        Dialog d = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        assertTrue(d.isShowing());
        // A fifth off instead of a tenth, and centred vertically: 800 gives 640.
        assertEquals("four fifths of the screen", screenWidth - screenWidth / 5, lp.width);
        assertEquals(Gravity.CENTER_VERTICAL, lp.gravity);
        assertEquals("Location", text(d, R.id.tvPermissionTitle));
        assertEquals("Needed for speed", text(d, R.id.tvPermissionMessage));
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.tvAllow).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, clicked.size());

        PermissionDialogs.showPermissionDialog(activity, "Location", "Needed for speed", never, listener);
        Dialog skip = ShadowDialog.getLatestDialog();
        // Each call builds a fresh dialog.
        assertNotSame(d, skip);
        skip.findViewById(R.id.tvSkip).performClick();
        // Skip reaches the caller before the dialog goes away. The dismissal waits for a fade-out
        // that ends within 250 ms of main-looper time.
        assertEquals("skip reports at once", 2, clicked.size());
        assertTrue("and closes after its fade-out", skip.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(skip.isShowing());

        PermissionDialogs.showPermissionDialog(activity, "a", "b", never, never);
        Dialog third = ShadowDialog.getLatestDialog();
        // hideDialog closes the dialog PermissionDialogs showed last, with no reference passed in
        // by the caller.
        PermissionDialogs.hideDialog();
        assertFalse(third.isShowing());
        // A second call, with nothing left open, must not throw.
        PermissionDialogs.hideDialog();
    }
}
